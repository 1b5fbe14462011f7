/*
 * Shows, with Compose, the third-party app that a JSON navigation argument describes, and drives
 * the host activity's accept button. The argument is decoded into a ThirdPartyDescription twice:
 * once as the Koin parameter for the view model and once to set the activity title to the app's
 * name. ThirdPartyAppView gets the same view model. onResume enables the accept button only when
 * both isInstalled and hasPermissions are true.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.composables.ThirdPartyAppView
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Shows the third-party app described in the navigation arguments and enables the
 * accept button in [onResume] once the app is installed and has its permissions.
 */
class InformedConsentThirdPartyAppFragment : Fragment() {

    private val args: InformedConsentThirdPartyAppFragmentArgs by navArgs()

    /**
     * The view model delegate is lazy, so decoding happens on first access, and a malformed
     * argument string throws from Json.decodeFromString at that point.
     */
    private val viewModel by viewModel<InformedConsentThirdPartyAppViewModel> {
        parametersOf(
            Json.decodeFromString(
                ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer()),
                args.thirdPartyAppDescription
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val description = Json.decodeFromString(
            ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer()),
            args.thirdPartyAppDescription
        )
        requireActivity().setTitle(description.thirdPartyName)

        // A ComposeView is the fragment's whole view, so no XML layout is inflated.
        return ComposeView(requireContext()).apply {
            setContent {
                LanterenComposeTheme {
                    ThirdPartyAppView(viewModel)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so the button follows the current state. For example, installed
        // but without permissions gives true && false, and the button stays disabled.
        requireActivity().findViewById<View>(R.id.informedConsentAcceptButton)!!.isEnabled =
            viewModel.isInstalled.value && viewModel.hasPermissions.value
    }
}
