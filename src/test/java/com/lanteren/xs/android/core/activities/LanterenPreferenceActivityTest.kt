package com.lanteren.xs.android.core.activities

import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.StandInStudy
import com.lanteren.xs.android.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings of a coupled study, as lanterenXS opens them: one row to send debug information, and a switched setting is stored. */
@RunWith(RobolectricTestRunner::class)
class LanterenPreferenceActivityTest {

    @get:Rule
    val study = StandInStudy()

    @Test
    fun opensAndStoresTheCrashReportSwitch() {
        study.couple(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(LanterenPreferenceActivity::class.java).setup().get()
        val list = (activity.supportFragmentManager.findFragmentById(R.id.preference_fragment) as PreferenceFragmentCompat).listView
        // Robolectric does not lay out the list on its own; without measure and layout it has no
        // child rows. Only rows that fit in the 480 by 1600 area become children.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // A row without a title view turns into the text "null", so it can never match a real
        // title.
        val titles = rows.map { it.findViewById<TextView>(android.R.id.title)?.text.toString() }
        assertEquals(1, titles.count { it == activity.getString(R.string.app_prefs_debug_information) })

        // If the crash-logs title is missing, indexOf gives -1 and the lookup throws instead of
        // clicking a wrong row.
        rows[titles.indexOf(activity.getString(R.string.app_prefs_crash_logs))].performClick()
        // The default of true means that reading false shows the click actually wrote the value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("crash_report", true))
    }
}
