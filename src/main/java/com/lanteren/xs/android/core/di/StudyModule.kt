/*
 * Builds per-study logging objects. externalUnisens reads the current study through the database
 * scope's StudyRepository and creates a Unisens dataset in the app's external files directory.
 * externalUnisensLogger wraps the Unisens that the study scope holds under ExternalUnisens in a
 * UnisensWriter.
 */
package com.lanteren.xs.android.core.di

import android.content.Context
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.services.formentry.FormEntryServiceController
import com.lanteren.xs.android.sensors.logging.UnisensCreator
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import java.io.File
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin
import org.unisens.Unisens

class StudyModule {

    fun externalUnisens(context: Context): Unisens {
        val dbScope = getKoin().get<DatabaseScope>()
        val studyRepository = dbScope.get<StudyRepository>()
        // The !! throws NullPointerException when no current study is stored.
        val study = studyRepository.getCurrentStudy()!!

        // For serverId 12 and probandSimpleId 7 the path is the external files root followed by
        // unisens_12_7. getExternalFilesDir returning null also throws here.
        return UnisensCreator.createUnisens(context.getExternalFilesDir("")!!.absolutePath +
                File.separator +
                "unisens_" + study.serverId + "_" + study.probandSimpleId,
                study)
    }


    fun externalUnisensLogger(): UnisensWriter {
        val studyScope = getKoin().get<StudyScope>()
        val unisens: Unisens by studyScope.inject(
            qualifier = named("ExternalUnisens")
        )
        // Reading the delegated property resolves the lazy injection right away, before the writer
        // is constructed.
        return UnisensWriter(unisens)
    }

    fun formEntryServiceController() = FormEntryServiceController()

}
