package com.lanteren.xs.android.core.sampling

import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.Config
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.unisens.Unisens

/** Koin as the app sets it up for sampling: the config, the study database's scope and the study's Unisens writer. */
object SamplingKoin {
    fun start(helper: StudyDatabaseHelper, config: Config = Config(), unisens: () -> Unisens = { error("no Unisens") }) {
        Variables.getInstance().clear()
        startKoin {
            modules(module {
                single { config }
                single { DatabaseScope() }
                scope<DatabaseScope> { scoped { helper } }
                single { StudyScope() }
                scope<StudyScope> { scoped(named("ExternalUnisensWriter")) { UnisensWriter(unisens()) } }
            })
        }
    }

    fun stop() {
        stopKoin()
        Variables.getInstance().clear()
    }
}
