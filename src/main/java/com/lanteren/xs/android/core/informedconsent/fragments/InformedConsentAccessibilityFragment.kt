/*
 * Shows the informed-consent accessibility step. The custom factory builds the view model once: it
 * reads a JSON list of feature nodes from default SharedPreferences, turns the node names into
 * HTML list items and places them in a string-resource template. It also records whether the
 * accessibility setting is on. The ComposeView renders AccessibilityView from that model, and its
 * final callback hands control to the host activity's navigation. The host activity must implement
 * InformedConsentActivityInterface, since it is cast to it in several places. On each resume, the
 * activity's accept button is enabled from the model's permission state.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityInterface
import com.lanteren.xs.android.core.informedconsent.views.composables.AccessibilityView
import com.lanteren.xs.android.core.utils.PermissionUtil
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import theme.AppTheme

class InformedConsentAccessibilityFragment : Fragment() {

    private val permissionUtil: PermissionUtil by inject()
    val args: InformedConsentAccessibilityFragmentArgs by navArgs()

    /**
     * The `viewModels` delegate calls this only when no AccessibilityViewModel is stored for this
     * fragment yet. requireContext() and getString() therefore run while the fragment is attached.
     */
    private val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // TypeToken keeps the generic element type so Gson builds FlowNodeData objects rather
            // than untyped maps.
            val nodeListType = object : TypeToken<List<FlowNodeData>>() {}.type
            // Get the stored string from SharedPreferences
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val jsonString = sharedPreferences.getString("KEY_ACCESSIBILITY_FEATURES", "")

            // Parse JSON string into a List<FlowNodeData>
            val nodeList: List<FlowNodeData> = Gson().fromJson(jsonString, nodeListType)

            // Create a formatted HTML string
            val formattedString = nodeList.joinToString(separator = "") { node ->
                "<li><b>${node.name}</b></li><br>"
            }

            // Insert the formatted string into the HTML template
            val template = getString(R.string.informedconsent_necessaryAccessibilityDescriptionText)
            // formattedString fills the template's format specifier. For example, nodes named A
            // and B give "<li><b>A</b></li><br><li><b>B</b></li><br>".
            val html = String.format(template, formattedString)

            // The setting is read once here, and the view gets checkAccessibilitySetting to query
            // it again later.
            return AccessibilityViewModel(
                permissionUtil.isAccessibilitySettingsOn(requireContext()),
                html
            ) as T
        }
    }


    private val model: AccessibilityViewModel by viewModels { factory }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title is set on the host activity each time the view is created.
        requireActivity().setTitle(R.string.informedconsent_necessaryAccessibilityHeaderText)

        // When we decide, we show the accept and finish button
        requireActivity().lifecycleScope.launch {
            // The block runs while the view lifecycle is at least CREATED, so each new view
            // reapplies the button mode from args.shouldFinish.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                (requireActivity() as InformedConsentActivityInterface).updateAcceptToFinishButton(
                    showFinish = args.shouldFinish,
                )

            }
        }

        return ComposeView(requireContext()).apply {
            setContent {

                AppTheme {

                    // The trailing lambda is the view's continue action and delegates navigation
                    // to the host activity.
                    AccessibilityView(
                        viewModel = model,
                        checkAccessibilitySetting = {
                            permissionUtil.isAccessibilitySettingsOn(
                                requireContext()
                            )
                        }) {
                        (requireActivity() as InformedConsentActivityInterface).triggerNavigation()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The button is found in the activity layout, not in this fragment's view. It follows
        // permissionState, so it stays disabled until that state is true.
        requireActivity().findViewById<View>(R.id.informedConsentAcceptButton).isEnabled =
            model.permissionState.value

    }

}
