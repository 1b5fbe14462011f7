/*
 * Builds the database layer. An ORMLite study helper comes from OpenHelperManager, and a log
 * helper comes from LogRecordDatabaseHelper. Repositories each wrap one or two DAOs taken from the
 * study helper, so any of them can only be built once that helper resolves. A BluetoothController
 * combines a service, a new RxBleClient and the algorithm and sensor repositories.
 * DatabaseScope.close undoes the helper work by closing the log helper and calling releaseHelper.
 */
package com.lanteren.xs.android.core.di

import android.content.Context
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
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
import com.polidea.rxandroidble2.RxBleClient
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin

class DatabaseModule {

    /**
     * Same lookup as CoreModule.context: the Application registered under the lanterenXS qualifier
     * and bound as Context.
     */
    fun context(): Context {
        return getKoin().get<Context>(named<lanterenXS>())
    }

    fun studyRepository(studyDatabaseHelper: StudyDatabaseHelper): StudyRepository =
            StudyRepository(studyDatabaseHelper.studyDao)

    fun informedConsentRepository(studyDatabaseHelper: StudyDatabaseHelper): InformedConsentRepository =
            InformedConsentRepository(studyDatabaseHelper.informedConsentDao)

    fun flowNodePropertyRepository(studyDatabaseHelper: StudyDatabaseHelper): FlowNodePropertyRepository =
        FlowNodePropertyRepository(studyDatabaseHelper.flowNodePropertyDao)

    fun studyWarningRepository(studyDatabaseHelper: StudyDatabaseHelper) =
            StudyWarningRepository(studyDatabaseHelper.warningDao)

    /**
     * OpenHelperManager shares one helper per process and counts getHelper calls, which
     * releaseHelper decrements. DatabaseScope.close calls releaseHelper once.
     */
    fun studyDatabaseHelper(context: Context): StudyDatabaseHelper =
            OpenHelperManager.getHelper(context, StudyDatabaseHelper::class.java)

    fun logDatabaseHelper(context: Context) =
            LogRecordDatabaseHelper.getHelper(context)

    /**
     * Both this repository and AlgorithmRepository receive the helper's algorithmSensorDao, each
     * next to their own main DAO.
     */
    fun sensorRepository(studyDatabaseHelper: StudyDatabaseHelper) =
        LanterenSensorRepository(
            studyDatabaseHelper.lanterenSensorDao,
            studyDatabaseHelper.algorithmSensorDao
        )

    fun algorithmVariableDao(studyDatabaseHelper: StudyDatabaseHelper) =
        AlgorithmVariableRepository(
            studyDatabaseHelper.algorithmVariablesDao
        )

    fun algorithmRepository(studyDatabaseHelper: StudyDatabaseHelper) =
        AlgorithmRepository(studyDatabaseHelper.algorithmDao,
            studyDatabaseHelper.algorithmSensorDao
        )

    /**
     * RxBleClient.create runs every time this function is invoked, so each controller gets a
     * client made from the passed context.
     */
    fun bluetoothController(service: BluetoothContract.Service, context: Context,
                            algorithmRepository: AlgorithmRepository, sensorRepository: LanterenSensorRepository) =
        BluetoothController(service,
            RxBleClient.create(
                context
            ), algorithmRepository, sensorRepository
        )
}
