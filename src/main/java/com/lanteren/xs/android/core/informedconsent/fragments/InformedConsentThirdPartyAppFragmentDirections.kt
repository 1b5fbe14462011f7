/*
 * Exposes the single action_nextApp navigation route for this screen. Callers can only get it
 * through actionNextApp, which wraps the description and finish flag in the private ActionNextApp.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.NavDirections

class InformedConsentThirdPartyAppFragmentDirections private
    constructor() {
  private data class ActionNextApp(
    val thirdPartyAppDescription: String,
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = com.lanteren.xs.android.core.R.id.action_nextApp

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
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
