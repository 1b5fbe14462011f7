package com.lanteren.xs.android.core.sampling

import android.content.Context
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.di.StudyModule
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.Config
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.ksp.generated.module

/**
 * Koin as the app sets it up for sampling: the config, the study database's scope, and StudyModule's StudyScope with
 * the study's Unisens data set (in the external files folder, named after the current study) and its writer.
 */
object SamplingKoin {
    @JvmStatic
    @JvmOverloads
    fun start(context: Context, helper: StudyDatabaseHelper, config: Config = Config()) {
        Variables.getInstance().clear()
        startKoin {
            modules(module {
                single { context }
                single { config }
                single { DatabaseScope() }
                scope<DatabaseScope> {
                    scoped { helper }
                    scoped { StudyRepository(helper.studyDao) }
                }
                single { StudyScope() }
            }, StudyModule().module)
        }
    }

    @JvmStatic
    fun stop() {
        stopKoin()
        Variables.getInstance().clear()
    }
}
