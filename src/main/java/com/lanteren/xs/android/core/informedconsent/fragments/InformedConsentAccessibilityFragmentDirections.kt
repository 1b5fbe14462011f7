/*
 * Builds the navigation actions that leave the accessibility consent screen: one passes
 * shouldFinish in a Bundle, and three carry only an action id. The private constructor leaves the
 * companion functions as the only way to get them.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

public class InformedConsentAccessibilityFragmentDirections private constructor() {
  private data class ActionBackgroundPermission(
    public val shouldFinish: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.actionBackgroundPermission

    /**
     * A new Bundle is built on every read, so changing a returned bundle does not affect this
     * object or later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  public companion object {
    public fun actionBackgroundPermission(shouldFinish: Boolean = false): NavDirections =
        ActionBackgroundPermission(shouldFinish)

    public fun actionShowDeviceInformationOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_showDeviceInformationOverview)

    public fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_thirdPartyAppOverview)

    public fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_coupleSensorOverview)
  }
}
