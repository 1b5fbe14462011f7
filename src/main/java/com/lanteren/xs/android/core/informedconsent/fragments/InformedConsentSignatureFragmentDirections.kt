/*
 * Provides the signature destination's single outgoing navigation action, action_permissions,
 * which carries no arguments.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lanteren.xs.android.core.R

class InformedConsentSignatureFragmentDirections private constructor() {
  companion object {
    fun actionPermissions(): NavDirections = ActionOnlyNavDirections(R.id.action_permissions)
  }
}
