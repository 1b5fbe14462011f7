/*
 * Lets callers update the accept button, advance navigation and toggle back handling.
 */
package com.lanteren.xs.android.core.informedconsent.activity

interface InformedConsentActivityInterface {

    fun updateAcceptToFinishButton(showFinish: Boolean)

    fun triggerNavigation()

    var enableBackPress: Boolean
}
