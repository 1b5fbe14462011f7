@file:JvmName("DependencyInjectionKt")

package com.lanteren.xs.android.core.di

import android.app.Application
import android.content.Context
import com.lanteren.xs.android.core.application.lanterenXS
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.dsl.onClose
import org.koin.java.KoinJavaComponent.getKoin
import org.koin.ksp.generated.module

/**
 * Scopes are emulated with separate modules: unloading and loading such a module again
 * through Koin closes the scope like object it holds together with its dependencies.
 */
val databaseScopeModule = module {
    // onClose runs when the module is unloaded and may receive null, hence the safe call.
    single { DatabaseScope() } onClose { it?.close() }
}

val studyScopeModule = module {
    single { StudyScope() } onClose { it?.close() }
}

fun <T : Any> getFromDatabaseScope(clazz: Class<T>): T =
    getKoin().get<DatabaseScope>().getFromScope(clazz)

fun <T : Any> getFromStudyScope(clazz: Class<T>): T =
    getKoin().get<StudyScope>().getFromScope(clazz)

/**
 * Unload comes before load, so the old DatabaseScope is closed and the next get builds a new one
 * with fresh database helpers.
 */
fun reloadDatabaseScope() {
    val koin = getKoin()
    koin.unloadModules(listOf(databaseScopeModule))
    koin.loadModules(listOf(databaseScopeModule))
}

@JvmOverloads
fun start(application: Application, testModule: Module = Module()) {
    startKoin {
        androidContext(application)
        val coreModule = module {
            // bind also exposes the Application as Context under the same qualifier, which the
            // context() providers look up.
            single<Application>(named<lanterenXS>()) { application } bind Context::class
            // FlowNode and the nodes read the study's configuration from Koin: it is the application's.
            single { (application as lanterenXS).config }
        }
        modules(
            coreModule,
            CoreModule().module,
            DatabaseModule().module,
            StudyModule().module,
            databaseScopeModule,
            studyScopeModule,
            testModule
        )
    }
}
