/*
 * Offers the same action_nextApp route from the overview screen. actionNextApp packs the
 * description and a finish flag, false by default, into a Bundle under the keys that
 * InformedConsentThirdPartyAppFragmentArgs reads. The private constructor leaves the companion
 * function as the only way to build the action.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.NavDirections

class InformedConsentThirdPartyAppOverviewFragmentDirections private
    constructor() {
  private data class ActionNextApp(
    val thirdPartyAppDescription: String,
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = com.lanteren.xs.android.core.R.id.action_nextApp

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        // A fresh Bundle is built on each access, so a returned Bundle is never shared between
        // reads.
        val result = Bundle()
        result.putString("thirdPartyAppDescription", this.thirdPartyAppDescription)
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  companion object {
    fun actionNextApp(thirdPartyAppDescription: String, shouldFinish: Boolean = false):
        NavDirections = ActionNextApp(thirdPartyAppDescription, shouldFinish)
  }
}
