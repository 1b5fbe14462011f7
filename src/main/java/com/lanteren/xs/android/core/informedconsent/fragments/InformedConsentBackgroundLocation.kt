/*
 * Shows an informed-consent page that asks for background location access and lists the features
 * that need it. It keeps the checkbox and the host activity's accept button in step with whether
 * the permission is granted. Ticking the checkbox by hand requests the permission. The permission
 * result, onResume and view creation all call updateButton, which reads the live permission state,
 * so the screen is correct again whenever the user comes back to it. The feature list is read as
 * JSON from default shared preferences and rendered as HTML in a WebView. The shouldFinish nav
 * argument is passed to the activity's updateAcceptToFinishButton.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.WebviewInformedconsentBackgroundLocationBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityInterface
import com.lanteren.xs.android.core.utils.PermissionUtil
import org.koin.android.ext.android.inject

class InformedConsentBackgroundLocation : Fragment(R.layout.webview_informedconsent_background_location) {
    private val permissionUtil: PermissionUtil by inject()
    val binding: WebviewInformedconsentBackgroundLocationBinding by viewBinding(
        WebviewInformedconsentBackgroundLocationBinding::bind
    )
    private val args: InformedConsentBackgroundLocationArgs by navArgs()
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // A single denial marks the whole request as denied. An empty grantResults array,
                // as Android sends for an interrupted request, leaves it true, so no toast
                // appears.
                var permissionGranted = true
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionGranted = false
                        break
                    }
                }
                // The UI is refreshed from the real permission state rather than from
                // grantResults.
                updateButton()
                if (!permissionGranted) Toast.makeText(
                    requireContext(),
                    getString(R.string.ic_background_denied),
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                // Ignoring
            }
        }
    }

    /**
     * Without an argument it refreshes the bound checkbox. When the permission is granted, the
     * checkbox is ticked and locked and the activity's accept button is enabled. Otherwise the
     * checkbox stays tickable and the accept button is disabled.
     */
    private fun updateButton(checkBox: CheckBox = binding.grantBackgroundLocation) {
        val backgroundLocationPermitted = permissionUtil.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, requireContext())
        checkBox.isChecked = backgroundLocationPermitted
        checkBox.isEnabled = !backgroundLocationPermitted
        requireActivity().findViewById<View>(R.id.informedConsentAcceptButton).isEnabled =
            backgroundLocationPermitted
    }

    override fun onResume() {
        super.onResume()
        updateButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isPressed check limits the request to user taps. The isChecked assignment in
        // updateButton also fires this listener, but the view is not pressed then.
        binding.grantBackgroundLocation.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView.isPressed) {
                //Direct request
                requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), PERMISSION_REQUEST_CODE)
                Toast.makeText(
                    requireContext(),
                    R.string.ic_background_group,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        val flowNodeListType = object : TypeToken<List<FlowNodeData>>() {}.type
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Expects a JSON array of FlowNodeData; only each entry's name is shown.
        val allowedItemsString =
            prefs.getString("KEY_BACKGROUND_LOCATION_FEATURES", "")
        val allowedFeatures = Gson().fromJson<List<FlowNodeData>>(allowedItemsString, flowNodeListType)
        // Each name becomes a bold list item followed by a break. For example, names A and B give
        // "<li><b>A</b></li><br><li><b>B</b></li><br>", which fills the format placeholder in the
        // text resource.
        val allowedFeaturesList = allowedFeatures.joinToString(separator = "") {
            "<li><b>${it.name}</b></li><br>"
        }
        val html = String.format(getString(R.string.ic_text_background_location), allowedFeaturesList)
        // A transparent background lets the layout behind the WebView show through.
        binding.webViewLayout.webViewPlaceholder.setBackgroundColor(Color.TRANSPARENT)
        binding.webViewLayout.webViewPlaceholder.loadData(html, "text/html", "UTF-8")
        updateButton(binding.grantBackgroundLocation)
        requireActivity().setTitle(R.string.ic_background_location_title)
        // Runs once the activity is at least CREATED. The cast requires the host activity to
        // implement InformedConsentActivityInterface, or it throws ClassCastException.
        requireActivity().lifecycleScope.launchWhenCreated {
            (requireActivity() as InformedConsentActivityInterface).updateAcceptToFinishButton(args.shouldFinish)
        }
    }

    companion object {
        /**
         * Only results with this code are handled in onRequestPermissionsResult; other codes are
         * ignored.
         */
        private const val PERMISSION_REQUEST_CODE = 1
    }
}
