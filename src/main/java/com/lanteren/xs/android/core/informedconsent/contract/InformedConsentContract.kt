/*
 * Declares the presenter and view pair for the informed-consent flow. The presenter supplies the
 * study and lanteren consent HTML, says whether a signature is needed, accepts consent, picks the
 * next screen from an action value and records which later steps to skip. The view answers device,
 * permission and third-party questions and carries out navigation.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavDirections
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

interface InformedConsentContract {
    interface Presenter : BasePresenter {
        fun getInformedConsentStudyHtmlValue(): String

        /**
         * Suppresses the IDE inspection that reports boolean methods whose callers always negate
         * the result.
         */
        @Suppress("BooleanMethodIsAlwaysInverted")
        fun isSignatureRequired(): Boolean

        val lanterenInformedConsentHtml: String

        fun copySignatureAndDeleteTemp()
        fun acceptInformedConsent()

        fun triggerNavigation(actionTaken: Int)

        /**
         * Should skip the device information step
         */
        fun setShouldSkipDeviceInformation(shouldSkipDeviceInformation: Boolean)

        /**
         * Should skip the couple-sensor step, because user asked to skip
         */
        fun setShouldSkipSensorCoupling(shouldSkipSensorCoupling: Boolean)
    }

    interface View : BaseView<Presenter> {
        fun isSuspiciousDevice(): Boolean
        fun getUsesThirdPartyApps(): Boolean
        fun getPermissions(): Array<String>
        fun finishAndStartSampling()

        fun getThirdPartyApps(): List<ThirdPartyDescription<out ThirdPartyInitialData>>

        /**
         * Navigates either by a destination or action id plus an arguments Bundle, or by a
         * prebuilt NavDirections.
         */
        fun navigateTo(@IdRes id: Int, args: Bundle)
        fun navigateTo(directions: NavDirections)
    }
}
