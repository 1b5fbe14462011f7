/*
 * Builds the navigation actions from the lanteren consent step to the study consent, permissions
 * or signature screen.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

/**
 * Navigation actions that leave the lanteren consent step. The private constructor means only the
 * companion factories create them.
 */
class InformedConsentLanterenFragmentDirections private constructor() {
    private data class ActionConfiguredInformedConsent(val studyInformedConsentHtml: String) :
        NavDirections {
        override val actionId: Int = R.id.action_configuredInformedConsent
        /**
         * A fresh Bundle per read carries the HTML under the key "studyInformedConsentHtml", which
         * must match the destination's argument name.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("studyInformedConsentHtml", this.studyInformedConsentHtml)
            return result
        }
    }

    companion object {
        fun actionConfiguredInformedConsent(studyInformedConsentHtml: String): NavDirections =
            ActionConfiguredInformedConsent(studyInformedConsentHtml)

        /**
         * The permissions and signature actions carry no arguments, so an ActionOnlyNavDirections
         * with an empty Bundle is enough.
         */
        fun actionPermissions(): NavDirections = ActionOnlyNavDirections(R.id.action_permissions)

        fun actionSignature(): NavDirections = ActionOnlyNavDirections(R.id.action_signature)
    }
}
