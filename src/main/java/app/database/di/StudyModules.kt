/*
 * Builds the study module, whose definitions all sit in a scope qualified by StudyScope and use
 * the Scoped kind. They cover a FormEntryServiceController, plus a Unisens and a UnisensWriter,
 * each bound under a string qualifier. Each factory is backed by a new StudyModule, and building
 * the Unisens needs a Context resolvable from the requesting scope.
 */
package app.database.di

import A8.c_2
import android.content.Context
import com.lanteren.xs.android.core.di.StudyModule
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.services.formentry.FormEntryServiceController
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import org.unisens.Unisens
import q8.e_2
import s8.f_2
import v8.a_2
import w8.d_2
import y8.b_2

private fun StudyModule.createStudyDefinition(scope: b_2, params: a_2): FormEntryServiceController =
    formEntryServiceController()

private fun StudyModule.externalUnisens(scope: b_2, params: a_2): Unisens {
    val context = scope.g(Context::class, null, null) as Context // inject context (core module)
    return externalUnisens(context) // call function from STUDY module
}

private fun StudyModule.externalUnisensWriter(scope: b_2, params: a_2): UnisensWriter {
    return externalUnisensLogger() // call function from STUDY module
}

private fun u8.a_2.studyModule() {
    // All definitions are backed by a new StudyModule instance.
    val module = StudyModule()
    // The StudyScope class qualifier names the scope; studyScope.b() goes into each definition and
    // studyScope.a() receives it, in place of this module directly.
    val scopeQualifier = d_2(StudyScope::class)
    val studyScope = c_2(scopeQualifier, this)
    val scoped = q8.d_2.Scoped

    val formEntryFactory = f_2(
        q8.b_2(
            studyScope.b(), FormEntryServiceController::class, null,
            { scope: b_2, params: a_2 -> module.createStudyDefinition(scope, params) }, scoped, emptyList()
        )
    )
    studyScope.a().f(formEntryFactory)
    A8.a_2.a(e_2(studyScope.a(), formEntryFactory), FormEntryServiceController::class)

    // Unisens and UnisensWriter are bound under the names ExternalUnisens and
    // ExternalUnisensWriter, so a lookup has to supply the matching qualifier to reach them.
    val unisensQualifier = w8.c_2("ExternalUnisens")
    val unisensFactory = f_2(
        q8.b_2(
            studyScope.b(), Unisens::class, unisensQualifier,
            { scope: b_2, params: a_2 -> module.externalUnisens(scope, params) }, scoped, emptyList()
        )
    )
    studyScope.a().f(unisensFactory)
    A8.a_2.a(e_2(studyScope.a(), unisensFactory), Unisens::class)

    val unisensWriterQualifier = w8.c_2("ExternalUnisensWriter")
    val unisensWriterFactory = f_2(
        q8.b_2(
            studyScope.b(), UnisensWriter::class, unisensWriterQualifier,
            { scope: b_2, params: a_2 -> module.externalUnisensWriter(scope, params) }, scoped, emptyList()
        )
    )
    studyScope.a().f(unisensWriterFactory)
    A8.a_2.a(e_2(studyScope.a(), unisensWriterFactory), UnisensWriter::class)

    // The scope qualifier is added to d() once, after all three definitions are declared.
    d().add(scopeQualifier)
}

fun studyKoinModule(): u8.a_2 = A8.b_2.b(false, { module: u8.a_2 -> module.studyModule() }, 1, null)

/**
 * The StudyModule receiver is ignored; the result is the same as calling studyKoinModule.
 */
fun StudyModule.studyModuleFor(): u8.a_2 = studyKoinModule()
