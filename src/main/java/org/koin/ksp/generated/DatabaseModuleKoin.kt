/*
 * Builds the Koin module for a DatabaseModule instance, with every definition inside the scope
 * declared for the DatabaseScope type. Scoped definitions are made once per open scope on first
 * request and shared within it, so each scope gets its own helpers and repositories. Resolving
 * them needs such a scope to be open. Arguments come from get(), which looks in the scope before
 * the root container.
 */
package org.koin.ksp.generated

import android.content.Context
import com.lanteren.xs.android.core.bluetooth.controller.BluetoothController
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.repository.FlowNodePropertyRepository
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import com.lanteren.xs.android.core.di.DatabaseModule
import com.lanteren.xs.android.core.di.DatabaseScope
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * DatabaseModule's definitions, scoped to DatabaseScope: one database helper and one set of
 * repositories per DatabaseScope, released by DatabaseScope.close (reloadDatabaseScope builds new
 * ones). The BluetoothController takes its BluetoothContract.Service as a parameter.
 */
val DatabaseModule.module: Module
    get() = databaseKoinModule(this)

private fun databaseKoinModule(databaseModule: DatabaseModule): Module = module {
    scope<DatabaseScope> {
        // Within the scope, a Context request finds this definition before any in the root
        // container.
        scoped<Context> { databaseModule.context() }
        scoped<StudyDatabaseHelper> { databaseModule.studyDatabaseHelper(get()) }
        scoped<LogRecordDatabaseHelper> { databaseModule.logDatabaseHelper(get()) }
        scoped<StudyRepository> { databaseModule.studyRepository(get()) }
        scoped<InformedConsentRepository> { databaseModule.informedConsentRepository(get()) }
        scoped<FlowNodePropertyRepository> { databaseModule.flowNodePropertyRepository(get()) }
        scoped<StudyWarningRepository> { databaseModule.studyWarningRepository(get()) }
        scoped<LanterenSensorRepository> { databaseModule.sensorRepository(get()) }
        scoped<AlgorithmVariableRepository> { databaseModule.algorithmVariableDao(get()) }
        scoped<AlgorithmRepository> { databaseModule.algorithmRepository(get()) }
        // A factory even inside the scope: each request builds a new controller from the first
        // passed parameter and three objects resolved from the scope.
        factory<BluetoothController> { params -> databaseModule.bluetoothController(params.get(), get(), get(), get()) }
    }
}
