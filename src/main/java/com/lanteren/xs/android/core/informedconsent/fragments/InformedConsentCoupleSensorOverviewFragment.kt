/*
 * Shows the sensor explanation HTML in a transparent web view and lets the user skip sensor
 * coupling. The skip button sets the skip flag on the host InformedConsentActivity, then asks it
 * to navigate. Each view creation titles the activity and enables its accept button.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentCoupleSensorOverviewBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity

class InformedConsentCoupleSensorOverviewFragment :
    Fragment(R.layout.fragment_couple_sensor_overview) {

    private val binding by viewBinding(FragmentCoupleSensorOverviewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            webViewLayout.webViewPlaceholder.setBackgroundColor(0)
            webViewLayout.webViewPlaceholder.loadData(
                getString(R.string.sensor_text),
                "text/html",
                "UTF-8"
            )
            // The host must be InformedConsentActivity or the cast throws; the flag is set before
            // triggerNavigation so the navigation step can read it.
            skipCoupleSensors.setOnClickListener {
                (requireActivity() as InformedConsentActivity)
                    .apply {
                        setShouldSkipSensorCoupling(true)

                        triggerNavigation()
                    }
            }
        }

        requireActivity().apply {
            setTitle(R.string.couple_sensor)
            // The accept button lives in the activity layout, so it is looked up there once the
            // activity is at least CREATED.
            lifecycleScope.launchWhenCreated {
                findViewById<View>(R.id.informedConsentAcceptButton).isEnabled = true
            }
        }
    }
}
