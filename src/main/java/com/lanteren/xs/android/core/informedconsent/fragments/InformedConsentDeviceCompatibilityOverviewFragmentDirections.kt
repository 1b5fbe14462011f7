/*
 * Builds the navigation actions that lead away from the device compatibility overview. Two actions
 * carry no arguments, and one carries a shouldFinish flag in its Bundle. The class cannot be
 * instantiated, so callers use the companion functions.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentDeviceCompatibilityOverviewFragmentDirections private constructor() {
    companion object {
        fun actionThirdPartyAppOverview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_thirdPartyAppOverview)

        fun actionCoupleSensorOverview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_coupleSensorOverview)

        fun actionShowDeviceInformation(shouldFinish: Boolean = false): NavDirections =
            ActionShowDeviceInformation(shouldFinish)
    }

    /**
     * Each read of arguments builds a fresh Bundle holding key "shouldFinish". Because this is a
     * data class, two instances with the same flag are equal.
     */
    private data class ActionShowDeviceInformation(val shouldFinish: Boolean = false) :
        NavDirections {
        override val arguments: Bundle
            get() {
                val result = Bundle()
                    result.putBoolean("shouldFinish", this.shouldFinish)
                return result
            }
        override val actionId: Int = R.id.action_showDeviceInformation
    }
}
