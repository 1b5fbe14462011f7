/*
 * Reads algorithms, either directly or through the algorithm-sensor join table. Each query logs an
 * SQLException and returns null or an empty list instead, so callers cannot tell a failure from no
 * data.
 */
package com.lanteren.xs.android.core.database.model.algorithm.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmSensor
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.studyDatabaseHelperFromScope
import java.sql.SQLException
import timber.log.Timber

class AlgorithmRepository(
    private val algorithmDao: Dao<Algorithm, Int>,
    private val algorithmSensorDao: Dao<AlgorithmSensor, Int>
) {

    /**
     * Calls studyDatabaseHelperFromScope once for each DAO.
     */
    constructor() : this(studyDatabaseHelperFromScope().algorithmDao, studyDatabaseHelperFromScope().algorithmSensorDao)

    /** The algorithm run by the flow node with this id. */
    fun queryForId(flowNodeId: Int): Algorithm? = try {
        algorithmDao.queryForId(flowNodeId)
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }

    fun queryForAll(): List<Algorithm> = try {
        algorithmDao.queryForAll()
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        emptyList()
    }

    /** The algorithms the sensor feeds. */
    fun queryForAllAlgorithmsWithSensor(sensor: LanterenSensor): List<Algorithm> = try {
        // Reads join rows whose sensor id matches; foreignAutoRefresh fills each algorithm, and
        // mapNotNull drops rows without one. Only the sensor's id is used, so the sensor must be a
        // stored row.
        algorithmSensorDao.queryForEq(AlgorithmSensor.SENSOR_ID, sensor.id).mapNotNull { it.algorithm }
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        emptyList()
    }
}
