/*
 * Builds the Koin module for a CoreModule instance; each definition calls one of its methods, and
 * get() resolves the arguments by type from the same container. Singles are made on first request
 * and shared, while factories make a new object on every request.
 */
package org.koin.ksp.generated

import android.content.ContentResolver
import android.content.Context
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.di.CoreModule
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppViewModel
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AudioClassifierDataProvider
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.AudioSensProvider
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * CoreModule's definitions (what Koin Annotations' KSP would generate; its decompiled form is
 * app/database/di/CoreModules.kt): singletons backed by one CoreModule, the view model and
 * PermissionUtil as factories. The view model takes its ThirdPartyDescription as a parameter.
 */
val CoreModule.module: Module
    get() = coreKoinModule(this)

private fun coreKoinModule(coreModule: CoreModule): Module = module {
    single<Context> { coreModule.context() }
    // Takes the Context registered just above.
    single<ContentResolver> { coreModule.contentResolver(get()) }
    single<ThirdPartyAppInstallationRepository> { coreModule.thirdPartyAppInstallationRepository(get()) }
    // params.get() takes the first value the injecting call passes, so the view model must be
    // requested with parameters.
    factory<InformedConsentThirdPartyAppViewModel> { params -> coreModule.informedConsentThirdPartyAppViewModel(params.get(), get()) }
    single<AudioClassifierDataProvider> { coreModule.audioClassifierDataProvider(get()) }
    single<AudioSensProvider> { coreModule.audioSenseDataProvider(get()) }
    single<AlgorithmContainer> { coreModule.algorithmContainer() }
    // One instance of each scope class for the whole container.
    single { DatabaseScope() }
    single { StudyScope() }
    // A new PermissionUtil every time it is injected.
    factory { PermissionUtil() }
}
