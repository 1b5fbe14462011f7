/*
 * Supplies the two navigation actions leaving the couple-sensor overview screen. Each is an
 * ActionOnlyNavDirections that carries only a destination action id and no arguments, and the
 * private constructor leaves the companion functions as the only entry point.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

@Suppress("UNUSED")
public class InformedConsentCoupleSensorOverviewFragmentDirections private constructor() {
    public companion object {
        public fun actionCoupleSensor(): NavDirections =
                ActionOnlyNavDirections(R.id.action_coupleSensorOverviewFragment_to_coupleSensorFragment)

        public fun actionThirdPartyAppOverview(): NavDirections =
                ActionOnlyNavDirections(R.id.action_coupleSensorOverviewFragment_to_informedConsentThirdPartyAppOverviewFragment)
    }
}
