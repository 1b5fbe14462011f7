/*
 * Hosts the preferences screen. On creation it inflates the preference layout and sets the
 * localized title. It then has the shared application instance apply its window flags and shows an
 * Up arrow. The companion holds the key strings under which settings and study state are stored
 * and read.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS

class LanterenPreferenceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preference_activity)
        title = getString(R.string.preferences)
        lanterenXS.getInstance().setWindowFlags(window)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Whatever the superclass does with Up, finish() then closes this activity, and returning
        // true marks the event as handled.
        super.onSupportNavigateUp()
        finish()
        return true
    }

    /**
     * These keys are plain strings, so renaming one loses access to values already saved under the
     * old name.
     */
    companion object {
        const val KEY_CRASH_REPORTS = "crash_report"
        const val KEY_PROBAND_ID = "proband_id"
        const val KEY_STUDY_ID = "study_id"
        const val KEY_SAMPLING_STARTED = "isStarted"
        const val KEY_PREPARED = "isPrepared"
        const val KEY_COUPLED = "isCoupled"
        const val KEY_LAST_VERSION = "lastVersion"
        const val KEY_FIRST_RUN = "firstRun"
        const val KEY_FONT_SIZE = "font_size"
        const val KEY_PLAY_SERVICES_NOT_WANTED = "play_services_not_wanted"
        const val KEY_PLAY_SERVICES_AVAILABLE = "play_services_available"
        const val KEY_PROBAND_INFO = "proband_info"
    }
}
