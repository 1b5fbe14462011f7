package org.koin.ksp.generated

import com.lanteren.xs.android.core.di.StudyModule
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.services.formentry.FormEntryServiceController
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.unisens.Unisens

/**
 * StudyModule's definitions (decompiled form: app/database/di/StudyModules.kt), scoped to
 * StudyScope: the form-entry controller and the study's external Unisens data set and its writer.
 */
val StudyModule.module: Module
    get() = studyKoinModule(this)

private fun studyKoinModule(studyModule: StudyModule): Module = module {
    scope<StudyScope> {
        scoped<FormEntryServiceController> { studyModule.formEntryServiceController() }
        scoped<Unisens>(named("ExternalUnisens")) { studyModule.externalUnisens(get()) }
        scoped<UnisensWriter>(named("ExternalUnisensWriter")) { studyModule.externalUnisensLogger() }
    }
}
