/*
 * Builds the core dependency module. Each private wrapper adapts a CoreModule method or a plain
 * constructor to the (scope, params) lambda shape, and coreModuleDefinition declares one
 * definition per type. Context is the root: ContentResolver and the installation repository are
 * built from it, and both audio providers are built from ContentResolver. The informed-consent
 * view model needs the repository plus a caller-supplied ThirdPartyDescription. Seven definitions
 * use the Singleton kind and two use Factory, and coreModuleFor just calls coreKoinModule.
 */
package app.database.di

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
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.AudioSensProvider
import org.koin.core.error.DefinitionParameterException
import q8.d_2
import q8.e_2
import s8.h_2
import v8.a_2
import x8.c_2
import y8.b_2

/**
 * Needs a ThirdPartyDescription in params: if params.c gives null for that class, a
 * DefinitionParameterException naming the type is thrown before the repository is looked up. The
 * repository comes from scope.g and is cast, so a wrong binding fails with ClassCastException.
 */
private fun CoreModule.createInformedConsentViewModelDefinition(scope: b_2, params: a_2): InformedConsentThirdPartyAppViewModel {
    val description = params.c(ThirdPartyDescription::class)
        ?: throw DefinitionParameterException(
            "No value found for type '" + B8.a_2.a(ThirdPartyDescription::class) + "'"
        )
    val repository = scope.g(ThirdPartyAppInstallationRepository::class, null, null) as ThirdPartyAppInstallationRepository
    return informedConsentThirdPartyAppViewModel(description as ThirdPartyDescription, repository)
}

/**
 * Both audio providers take the ContentResolver from the scope, and that is built from Context, so
 * resolving either one resolves that whole chain; params is not used.
 */
private fun CoreModule.audioClassifierDataProvider(scope: b_2, params: a_2): AudioClassifierDataProvider {
    val resolver = scope.g(ContentResolver::class, null, null) as ContentResolver
    return audioClassifierDataProvider(resolver)
}

private fun CoreModule.audioSenseDataProvider(scope: b_2, params: a_2): AudioSensProvider {
    val resolver = scope.g(ContentResolver::class, null, null) as ContentResolver
    return audioSenseDataProvider(resolver)
}

private fun CoreModule.algorithmContainer(scope: b_2, params: a_2): AlgorithmContainer = algorithmContainer()
/**
 * Resolves Context from the same scope and hands it to CoreModule.contentResolver; params is
 * ignored here, as in every wrapper except the view model one.
 */
private fun CoreModule.contentResolver(scope: b_2, params: a_2): ContentResolver {
    val s = scope.g(Context::class, null, null) as Context
    return contentResolver(s)
}


private fun CoreModule.context(scope: b_2, params: a_2): Context = context()

private fun CoreModule.thirdPartyAppInstallationRepository(scope: b_2, params: a_2): ThirdPartyAppInstallationRepository {
    val s = scope.g(Context::class, null, null) as Context
    return thirdPartyAppInstallationRepository(s)
}

/**
 * These three call constructors directly and touch neither CoreModule, scope nor params.
 */
private fun permissionUtil(scope: b_2, params: a_2) = PermissionUtil()
private fun databaseScope(scope: b_2, params: a_2) = DatabaseScope()
private fun studyScope(scope: b_2, params: a_2) = StudyScope()

/**
 * The CoreModule receiver is not used; definitions are backed by the new CoreModule made inside
 * coreModuleDefinition.
 */
fun CoreModule.coreModuleFor(): u8.a_2 = coreKoinModule()

fun coreKoinModule(): u8.a_2 = A8.b_2.b(false, { module: u8.a_2 -> module.coreModuleDefinition() }, 1, null)

private fun u8.a_2.coreModuleDefinition() {
    // All definitions are backed by a new CoreModule instance.
    val module = CoreModule()
    // scopeRegistry.a() is the first argument of every definition in this module, whereas the
    // study module passes its own StudyScope-qualified scope.
    val scopeRegistry = c_2.e
    val singleton = d_2.Singleton

    // Each singleton below repeats the same steps: q8.b_2 with the Singleton kind and no qualifier
    // is wrapped in h_2 and passed to f. It is passed to g only when e() returns true, and then
    // e_2 of this module and the definition goes to A8.a_2.a with the bound class.
    val contextFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), Context::class, null,
            { scope: b_2, params: a_2 -> module.context(scope, params) }, singleton, emptyList()
        )
    )
    f(contextFactory)
    if (e()) {
        g(contextFactory)
    }
    A8.a_2.a(e_2(this, contextFactory), Context::class)

    val contentResolverFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), ContentResolver::class, null,
            { scope: b_2, params: a_2 -> module.contentResolver(scope, params) }, singleton, emptyList()
        )
    )
    f(contentResolverFactory)
    if (e()) {
        g(contentResolverFactory)
    }
    A8.a_2.a(e_2(this, contentResolverFactory), ContentResolver::class)

    val repositoryFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), ThirdPartyAppInstallationRepository::class, null,
            { scope: b_2, params: a_2 -> module.thirdPartyAppInstallationRepository(scope, params) }, singleton, emptyList()
        )
    )
    f(repositoryFactory)
    if (e()) {
        g(repositoryFactory)
    }
    A8.a_2.a(e_2(this, repositoryFactory), ThirdPartyAppInstallationRepository::class)

    // The view model uses the Factory kind and s8.a_2 instead of h_2, and skips the e()/g() step;
    // its lambda throws unless a ThirdPartyDescription is passed as a parameter.
    val factory = d_2.Factory
    val viewModelFactory = s8.a_2(
        q8.b_2(
            scopeRegistry.a(), InformedConsentThirdPartyAppViewModel::class, null,
            { scope: b_2, params: a_2 -> module.createInformedConsentViewModelDefinition(scope, params) }, factory, emptyList()
        )
    )
    f(viewModelFactory)
    A8.a_2.a(e_2(this, viewModelFactory), InformedConsentThirdPartyAppViewModel::class)

    val audioClassifierFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), AudioClassifierDataProvider::class, null,
            { scope: b_2, params: a_2 -> module.audioClassifierDataProvider(scope, params) }, singleton, emptyList()
        )
    )
    f(audioClassifierFactory)
    if (e()) {
        g(audioClassifierFactory)
    }
    A8.a_2.a(e_2(this, audioClassifierFactory), AudioClassifierDataProvider::class)

    val audioSensFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), AudioSensProvider::class, null,
            { scope: b_2, params: a_2 -> module.audioSenseDataProvider(scope, params) }, singleton, emptyList()
        )
    )
    f(audioSensFactory)
    if (e()) {
        g(audioSensFactory)
    }
    A8.a_2.a(e_2(this, audioSensFactory), AudioSensProvider::class)

    val algorithmContainerFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), AlgorithmContainer::class, null,
            { scope: b_2, params: a_2 -> module.algorithmContainer(scope, params) }, singleton, emptyList()
        )
    )
    f(algorithmContainerFactory)
    if (e()) {
        g(algorithmContainerFactory)
    }
    A8.a_2.a(e_2(this, algorithmContainerFactory), AlgorithmContainer::class)

    // DatabaseScope and StudyScope are bound as singletons of their own classes; StudyScope::class
    // is also the class the study module's scope qualifier is built from.
    val databaseScopeFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), DatabaseScope::class, null,
            { scope: b_2, params: a_2 -> databaseScope(scope, params) }, singleton, emptyList()
        )
    )
    f(databaseScopeFactory)
    if (e()) {
        g(databaseScopeFactory)
    }
    A8.a_2.a(e_2(this, databaseScopeFactory), DatabaseScope::class)

    val studyScopeFactory = h_2(
        q8.b_2(
            scopeRegistry.a(), StudyScope::class, null,
            { scope: b_2, params: a_2 -> studyScope(scope, params) }, singleton, emptyList()
        )
    )
    f(studyScopeFactory)
    if (e()) {
        g(studyScopeFactory)
    }
    A8.a_2.a(e_2(this, studyScopeFactory), StudyScope::class)

    // PermissionUtil is the second Factory definition; it is passed to f and wrapped in e_2 with
    // no e()/g() step.
    val permissionUtilFactory = s8.a_2(
        q8.b_2(
            scopeRegistry.a(), PermissionUtil::class, null,
            { scope: b_2, params: a_2 -> permissionUtil(scope, params) }, factory, emptyList()
        )
    )
    f(permissionUtilFactory)
    e_2(this, permissionUtilFactory)
}
