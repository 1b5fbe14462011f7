/*
 * Lists the three navigation actions from the background location screen. None of them takes
 * arguments, and each carries only its action id. The private constructor leaves these companion
 * functions as the only way to obtain them.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

public class InformedConsentBackgroundLocationDirections private constructor() {
  public companion object {
    public fun actionShowDeviceInformationOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_showDeviceInformationOverview)

    public fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_thirdPartyAppOverview)

    public fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_coupleSensorOverview)
  }
}
