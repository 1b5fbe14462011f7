/*
 * Builds the navigation actions that lead away from the permission screen. Three of them carry no
 * arguments. Two carry a shouldFinish flag in their Bundle, which defaults to false. Each call
 * returns a new NavDirections value that pairs an action id with its arguments, and the two
 * flag-carrying types differ only in that id.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentPermissionFragmentDirections private constructor() {
    companion object {
        fun actionThirdPartyAppOverview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_thirdPartyAppOverview)

        fun actionAccessibilityPermission(shouldFinish: Boolean = false): NavDirections =
            ActionAccessibilityPermission(shouldFinish)

        fun actionCoupleSensorOverview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_coupleSensorOverview)

        fun actionShowDeviceInformationOverview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_showDeviceInformationOverview)

        fun actionBackgroundPermission(shouldFinish: Boolean = false): NavDirections =
            ActionBackgroundPermission(shouldFinish)
    }

    /**
     * Each read of arguments makes a new Bundle, so changing a returned Bundle leaves this object
     * unchanged.
     */
    private data class ActionAccessibilityPermission(val shouldFinish: Boolean = false) :
        NavDirections {
        override val arguments: Bundle
            get() {
                val result = Bundle()
                    result.putBoolean("shouldFinish", this.shouldFinish)
                return result
            }
        override val actionId: Int = R.id.action_accessibilityPermission
    }

    /**
     * Has the same shape as the accessibility action but uses the background permission action id;
     * for example, actionBackgroundPermission(true) gives a Bundle where shouldFinish is true.
     */
    private data class ActionBackgroundPermission(val shouldFinish: Boolean = false) : NavDirections {
        override val arguments: Bundle
            get() {
                val result = Bundle()
                    result.putBoolean("shouldFinish", this.shouldFinish)
                return result
            }
        override val actionId: Int = R.id.action_backgroundPermission
    }
}
