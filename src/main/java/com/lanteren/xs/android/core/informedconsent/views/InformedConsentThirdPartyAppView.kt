/*
 * Sends the app description as JSON, with its last-app flag, to the navigation action for the next
 * app's screen through the main consent view.
 */
package com.lanteren.xs.android.core.informedconsent.views

import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppFragmentDirections

/** Shows a third-party app's screen in the main consent flow. */
class InformedConsentThirdPartyAppView(
    private val informedConsentView: InformedConsentContract.View,
) : InformedConsentThirdPartyAppContract.View {

    /**
     * isLastApp goes through unchanged, with no check of other consent steps.
     */
    override fun navigateTo(thirdPartyAppDescriptionInJson: String, isLastApp: Boolean) {
        informedConsentView.navigateTo(
            InformedConsentThirdPartyAppFragmentDirections.actionNextApp(thirdPartyAppDescriptionInJson, isLastApp)
        )
    }

    /**
     * The presenter is not kept here.
     */
    override fun setPresenter(presenter: InformedConsentThirdPartyAppContract.Presenter) {}
}
