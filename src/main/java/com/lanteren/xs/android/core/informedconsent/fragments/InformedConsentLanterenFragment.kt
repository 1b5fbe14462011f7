/*
 * Shows the lanteren consent HTML passed as a navigation argument, with links opened outside the
 * web view. A crash-reporting switch is bound to the "crash_report" default shared preference.
 * Toggling it saves the choice and switches Crashlytics collection at once. The switch is hidden
 * when the flavor lacks permission, and the activity is titled and its accept button enabled.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.WebviewInformedconsentLanterenBinding

class InformedConsentLanterenFragment : Fragment(R.layout.webview_informedconsent_lanteren) {

    private val binding by viewBinding(WebviewInformedconsentLanterenBinding::bind)
    private val args: InformedConsentLanterenFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            webViewLayout.webViewPlaceholder.areLinksEnabled = true
            webViewLayout.webViewPlaceholder.openLinksOutsideOfWebview = true
            webViewLayout.webViewPlaceholder.setBackgroundColor(0)
            // With empty HTML, nothing is loaded and the switch is neither initialised from the
            // preference nor listened to.
            if (args.lanterenInformedConsentHtml.isNotEmpty()) {
                webViewLayout.webViewPlaceholder.loadData(
                    args.lanterenInformedConsentHtml,
                    "text/html",
                    "UTF-8"
                )

                val sharedPref: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                // Defaults to true when the preference was never saved, so on first launch the
                // switch shows on.
                crashSwitch.isChecked = sharedPref.getBoolean("crash_report", true);

                // Attached after the initial isChecked assignment, so restoring the saved state
                // does not write it back or call Crashlytics.
                crashSwitch.setOnCheckedChangeListener { _, isChecked ->
                    val sharedPref: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(requireContext())
                    with(sharedPref.edit()) {
                        putBoolean("crash_report", isChecked)
                        // commit() writes synchronously, so the value is stored before the
                        // listener returns.
                        commit()
                    }
                    FirebaseCrashlytics.getInstance()
                        .setCrashlyticsCollectionEnabled(isChecked)
                }
            }

            if (!lanterenXS.getInstance().flavorHasPermission()) {
                // INVISIBLE keeps the switch's layout space, so the surrounding views do not
                // shift.
                crashSwitch.visibility = View.INVISIBLE
            }
        }

        requireActivity().apply {
            setTitle(R.string.informedconsent_title)
            lifecycle.coroutineScope.launchWhenCreated {
                findViewById<View>(R.id.informedConsentAcceptButton).isEnabled = true
            }
        }
    }
}
