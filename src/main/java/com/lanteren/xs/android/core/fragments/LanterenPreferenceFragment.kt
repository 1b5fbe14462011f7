/*
 * Builds the settings screen from R.xml.preferences and keeps its advanced section in step with
 * device state. The crash-log switch follows a flavor permission, and the install-Play-Services
 * entry appears only for a resolvable Play Services error. That advanced section is recomputed on
 * create and on every resume. Click handlers open the debug log, un-hide warnings in the database,
 * open system sound settings and show Play Services' own error dialog. While resumed, the fragment
 * listens to shared-preference changes so the font-size summary tracks the chosen entry.
 */
package com.lanteren.xs.android.core.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.j256.ormlite.table.TableUtils
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.DBVariable
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity
import com.lanteren.xs.android.core.sampling.variables.Variables
import timber.log.Timber
import java.sql.SQLException

class LanterenPreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Creates the DBVariable table on the app's connection source, then empties the Variables
     * singleton; always returns true.
     */
    private fun createVariableTableAndClear(preference: Preference): Boolean {
        TableUtils.createTable(lanterenXS.getInstance().dbHelper.connectionSource, DBVariable::class.java)
        Variables.getInstance().clear()
        return true
    }

    private fun updateAdvancedCategory() {
        val advancedPrefs = findPreference<Preference>("advanced")
        val installPlayServices = findPreference<Preference>("install_play_services")
        val crashPreference = findPreference<SwitchPreference>("send_crash_logs")

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The crash_report flag defaults to true when it has never been stored, so the switch
        // starts checked.
        val crashOn = sharedPref.getBoolean("crash_report", true)
        val hasCrashFeature = lanterenXS.getInstance().flavorHasPermission()

        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireContext())
        // This only ever makes the install entry visible and never hides it, so otherwise it keeps
        // whatever visibility the XML gives it.
        if (status != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(status)) {
            // show play services advanced
            installPlayServices?.let {
                it.isVisible = true
            }
        }
        crashPreference?.let {
            it.isVisible = hasCrashFeature
            it.isChecked = crashOn
            // Writes the separate crash_report key synchronously with commit and switches
            // Crashlytics collection at once. Returning true also lets the switch store its own
            // value.
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(it.context)
                    val edit = prefs.edit()
                    edit.putBoolean("crash_report", newValue)
                    edit.commit()
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(newValue)
                }
                true
            }
        }

        advancedPrefs?.let {
            // A missing preference counts as not visible. For example, with crash reporting not
            // permitted and no install entry shown, the whole advanced category is hidden.
            val hasNoAdvancedItems = (crashPreference?.isVisible != true) && (installPlayServices?.isVisible != true)

            it.isVisible = !hasNoAdvancedItems
        }
    }

    private fun updateFontSize() {
        findPreference<ListPreference>("font_size")?.let {
            // Shows the label of the selected entry, not the stored value; this is null when the
            // value matches no entry.
            it.summary = it.entry
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)

        updateAdvancedCategory()

        findPreference<Preference>("install_play_services")?.setOnPreferenceClickListener {
            val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireContext())
            // getErrorDialog may return null for a status it has no dialog for, hence the safe
            // call.
            val errorDialog = GooglePlayServicesUtil.getErrorDialog(status, requireActivity(), 9000)
            errorDialog?.show()
            true
        }

        updateFontSize()

        val debugPreference = findPreference<Preference>("debug_information")
        val clientPreferenceCategory = findPreference<PreferenceCategory>("client")
        // The entry is removed only when both it and the client category are found.
        if (lanterenXS.getInstance().probandInfo == null || !lanterenXS.getInstance().flavorHasPermission()) {
            // Hide debug information without proband info or without permission
            if (debugPreference != null && clientPreferenceCategory != null) {
                clientPreferenceCategory.removePreference(debugPreference)
            }
        }
        // This throws if debug_information is absent from the XML. The listener is still attached
        // after the entry has been removed from the category.
        debugPreference!!.setOnPreferenceClickListener {
            startActivity(Intent(requireContext(), DebugLogHostActivity::class.java))
            true
        }
        val resetWarningPreference = findPreference<Preference>("reset_warning_visibility")!!
        resetWarningPreference.setOnPreferenceClickListener {
            try {
                val warningDao = lanterenXS.getInstance().dbHelper.warningDao
                // Internal warnings keep their hidden state. Others are updated one at a time, so
                // an SQLException partway leaves earlier ones already reset.
                for (warning in warningDao.queryForAll()) {
                    if (!warning.isInternalWarning) {
                        warning.isHidden = false
                        warningDao.update(warning)
                    }
                }
                lanterenXS.getInstance().showToast(
                    getString(R.string.reset_warning_success),
                    Toast.LENGTH_LONG
                )
            } catch (e: SQLException) {
                lanterenXS.getInstance().showToast(
                    getString(R.string.reset_warning_failed),
                    Toast.LENGTH_LONG
                )
                Timber.e(e)
            }
            true
        }

        findPreference<Preference>("alarm_sound")?.setOnPreferenceClickListener {
            val intent = Intent(Settings.ACTION_SOUND_SETTINGS)
            startActivityForResult(intent, 0)
            lanterenXS.getInstance().showToast(getString(R.string.alarm_tone_description), Toast.LENGTH_LONG)
            true
        }
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, so changes are only received while the
        // screen is in the foreground.
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        // Recomputing here picks up Play Services having been installed while the user was away
        // from this screen.
        updateAdvancedCategory()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if ("font_size" == key) {
            updateFontSize()
        }
    }
}
