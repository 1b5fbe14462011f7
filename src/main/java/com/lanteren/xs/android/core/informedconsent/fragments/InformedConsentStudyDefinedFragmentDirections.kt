/*
 * Builds navigation directions for leaving the study-defined consent screen: each factory wraps
 * one action id, permissions or signature, in an ActionOnlyNavDirections with no arguments.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentStudyDefinedFragmentDirections private constructor() {
  companion object {
    fun actionPermissions(): NavDirections = ActionOnlyNavDirections(R.id.action_permissions)

    fun actionSignature(): NavDirections = ActionOnlyNavDirections(R.id.action_signature)
  }
}
