/*
 * Supplies the two argument-free navigation actions from the device-compatibility screen, one to
 * the couple-sensor overview and one to the third-party app overview, each an
 * ActionOnlyNavDirections wrapping a fixed action id.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

@Suppress("UNUSED")
public class InformedConsentDeviceCompatibilityFragmentDirections private constructor() {
    public companion object {
        public fun actionCoupleSensorOverview(): NavDirections =
                ActionOnlyNavDirections(R.id.action_InformedConsentRunningStateFragment_to_CoupleSensorOverview)

        public fun actionThirdPartyAppOverview(): NavDirections =
                ActionOnlyNavDirections(R.id.action_coupleSensorOverviewFragment_to_informedConsentThirdPartyAppOverviewFragment)
    }
}
