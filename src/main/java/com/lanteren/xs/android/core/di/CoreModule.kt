/*
 * Supplies factory functions that Koin turns into definitions through the generated module
 * extension, which start loads. Koin passes each function's parameters from other definitions. The
 * Context comes from the application definition, and the ContentResolver is read from that
 * Context. The two content providers are then built on the resolver, and the installation
 * repository is built on the Context. The view model pairs a third-party description with that
 * repository.
 */
package com.lanteren.xs.android.core.di

import android.content.ContentResolver
import android.content.Context
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppViewModel
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AudioClassifierDataProvider
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.AudioSensProvider
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin

class CoreModule {

    fun context(): Context {
        // Looks up the Context registered under the lanterenXS qualifier, which start binds to the
        // Application instance.
        return getKoin().get<Context>(named<lanterenXS>())
    }

    /**
     * Whatever Context Koin passes in, the resolver is read from it on each call, so it belongs to
     * that Context.
     */
    fun contentResolver(context: Context): ContentResolver = context.contentResolver

    fun informedConsentThirdPartyAppViewModel(therapyDescription: ThirdPartyDescription<*>, repo: ThirdPartyAppInstallationRepository): InformedConsentThirdPartyAppViewModel
            = InformedConsentThirdPartyAppViewModel(therapyDescription, repo)

    fun thirdPartyAppInstallationRepository(context: Context): ThirdPartyAppInstallationRepository
            = ThirdPartyAppInstallationRepository(context)

    fun audioSenseDataProvider(contentResolver: ContentResolver): AudioSensProvider
        = AudioSensProvider(contentResolver)

    fun audioClassifierDataProvider(contentResolver: ContentResolver): AudioClassifierDataProvider
            = AudioClassifierDataProvider(contentResolver)

    /**
     * Needs no inputs and calls the no-argument constructor each time the function runs.
     */
    fun algorithmContainer(): AlgorithmContainer
            = AlgorithmContainer()
}
