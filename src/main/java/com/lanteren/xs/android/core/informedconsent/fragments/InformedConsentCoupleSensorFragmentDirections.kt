/*
 * Builds the navigation actions that leave the sensor-coupling step; the private constructor
 * leaves the companion factories as the only way to get them.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentCoupleSensorFragmentDirections private constructor() {
    private data class ActionCoupleSensor(val algorithmId: Int, val shouldFinish: Boolean = false) : NavDirections {
        override val actionId: Int = R.id.action_coupleSensor
        /**
         * A new Bundle is built on each read, and its keys must match the target destination's
         * argument names. For example, actionCoupleSensor(3) yields algorithmId 3 and shouldFinish
         * false.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putInt("algorithmId", this.algorithmId)
            result.putBoolean("shouldFinish", this.shouldFinish)
            return result
        }
    }

    companion object {
        fun actionCoupleSensor(algorithmId: Int, shouldFinish: Boolean = false): NavDirections = ActionCoupleSensor(algorithmId, shouldFinish)

        fun actionScanDevices(): NavDirections = ActionOnlyNavDirections(R.id.action_scanDevices)

        fun actionThirdPartyAppOverview(): NavDirections = ActionOnlyNavDirections(R.id.action_thirdPartyAppOverview)
    }
}
