/*
 * Shows an overview of the third-party apps. It reads a JSON list of app descriptions from the
 * default shared preferences, turns the app names into an HTML list and renders that list inside
 * an authorization text through Compose.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.composables.ThirdPartyOverview
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import androidx.compose.material.Surface

class InformedConsentThirdPartyAppOverviewFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val activity = requireActivity()
        activity.title = "Third Party Apps"

        // This block runs once the activity reaches RESUMED. It looks up and enables the accept
        // button, which belongs to the activity's layout and not to this fragment.
        activity.lifecycleScope.launchWhenResumed {
            activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled = true
        }

        val json = Json
        val jsonData = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("KEY_THIRD_PARTY_APP_FEATURES", "") ?: ""
        // The stored text must be a JSON array of ThirdPartyDescription objects parameterised with
        // ThirdPartyInitialData. Otherwise decodeFromString throws and the view is never built.
        val descriptions = json.decodeFromString(
            ListSerializer(ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer())),
            jsonData
        )

        // Each name becomes a bold list item, and the items are joined by </br>. For example,
        // names A and B give "<li><b>A</b></li></br><li><b>B</b></li>", which is then inserted
        // into the string resource.
        val listHtml =
            descriptions.joinToString("</br>") { "<li><b>" + it.thirdPartyName + "</b></li>" }

        // The view is created in code and not inflated from a layout. Surface gives
        // ThirdPartyOverview its Material background and content colour.
        val view = ComposeView(requireContext())

        view.setContent {
            Surface {
                ThirdPartyOverview(getString(R.string.third_party_overview_page_authorization_text, listHtml))
            }
        }

        return view
    }
}
