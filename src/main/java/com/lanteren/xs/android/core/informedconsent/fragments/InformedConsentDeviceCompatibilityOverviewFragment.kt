/*
 * Shows an HTML explanation from a string resource in a web view with no background, sets the host
 * activity's title and enables that activity's accept button. A skip button casts the host to
 * InformedConsentActivity, marks device information as skipped and then calls triggerNavigation,
 * in that order.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.InformedConsentDeviceCompatibilityOverviewBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import by.kirich1409.viewbindingdelegate.viewBinding

class InformedConsentDeviceCompatibilityOverviewFragment : Fragment(R.layout.informed_consent_device_compatibility_overview) {
    /**
     * Bound to the view inflated from the layout passed to the Fragment constructor, so read it
     * only while that view exists.
     */
    private val binding by viewBinding(InformedConsentDeviceCompatibilityOverviewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.webViewLayout.webViewPlaceholder.apply {
            // Transparent background
            setBackgroundColor(0)
            // The resource text is passed as is, with the MIME type given as text/html and the
            // encoding as UTF-8.
            loadData(getString(R.string.informedconsent_explanation_device_informed_consent), "text/html", "UTF-8")
        }

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        binding.skipDeviceInformation.setOnClickListener {
            (requireActivity() as InformedConsentActivity).let { activity ->
                activity.setShouldSkipDeviceInformation(true)
                activity.triggerNavigation()
            }
        }

        // Set the title and enable the forward button of the hosting activity
        requireActivity().also { activity ->
            activity.setTitle(R.string.informedconsent_explanation_device_informed_consent_title)
            // Runs the block once the activity is at least CREATED; if the layout has no view with
            // that id, setting isEnabled on the null result throws.
            activity.lifecycleScope.launchWhenCreated {
                activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled = true
            }
        }
    }
}
