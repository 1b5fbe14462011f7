/*
 * Turns the presenter's choice into a navigation action to the given algorithm's couple-sensor
 * screen, through the main consent view.
 */
package com.lanteren.xs.android.core.informedconsent.views

import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentDirections

/** Shows an algorithm's couple-sensor screen in the main consent flow; the last one finishes unless apps follow. */
class InformedConsentCoupleSensorsView(
    private val informedConsentView: InformedConsentContract.View,
) : InformedConsentCoupleSensorsContract.View {

    override fun navigateTo(algorithmId: Int, isLastAlgorithm: Boolean) {
        // The screen is marked last only if its algorithm is the last one and the study uses no
        // third-party apps, so the app screens can follow it.
        informedConsentView.navigateTo(
            InformedConsentCoupleSensorFragmentDirections.actionCoupleSensor(
                algorithmId,
                isLastAlgorithm && !informedConsentView.getUsesThirdPartyApps(),
            )
        )
    }

    /**
     * The presenter is not kept here.
     */
    override fun setPresenter(presenter: InformedConsentCoupleSensorsContract.Presenter) {}
}
