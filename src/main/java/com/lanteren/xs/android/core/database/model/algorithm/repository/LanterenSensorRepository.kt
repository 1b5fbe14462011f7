/*
 * Manages stored sensors and their links to algorithms through the AlgorithmSensor join table.
 * Sensors are found and reused by MAC address: saveSensor creates a sensor row only when none with
 * that MAC exists, and deleteSensorAndAlgorithmConnection removes the row once its last link is
 * gone. Every method logs an SQLException and then returns null, false, an empty list or nothing.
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

class LanterenSensorRepository(
    private val lanterenSensorDao: Dao<LanterenSensor, Int>,
    private val algorithmSensorDao: Dao<AlgorithmSensor, Int>
) {

    constructor() : this(studyDatabaseHelperFromScope().lanterenSensorDao, studyDatabaseHelperFromScope().algorithmSensorDao)

    fun queryForAll(): List<LanterenSensor> = try {
        lanterenSensorDao.queryForAll()
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        emptyList()
    }

    /** The sensors the app should keep connected. */
    fun queryForAllConnectable(): List<LanterenSensor> = try {
        // Queries by the field name shouldConnect, which is also the column name in
        // LanterenSensor.
        lanterenSensorDao.queryForEq("shouldConnect", true)
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        emptyList()
    }

    fun getSensorByMacAddress(sensorMac: String): LanterenSensor? = try {
        // sensorMac is unique, so at most one row matches.
        lanterenSensorDao.queryForEq("sensorMac", sensorMac).firstOrNull()
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }

    fun updateSensor(sensor: LanterenSensor) {
        try {
            lanterenSensorDao.update(sensor)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }

    /**
     * Stores the sensor (a sensor with the same MAC address is reused) and connects it to the
     * algorithm.
     */
    fun saveSensor(sensor: LanterenSensor, algorithm: Algorithm) {
        try {
            // When a row with this MAC exists it is linked instead of the passed object, whose
            // other fields are not written; otherwise create stores the object and fills in its
            // generated id.
            val stored = getSensorByMacAddress(sensor.sensorMac) ?: sensor.also { lanterenSensorDao.create(it) }
            // No check for an existing link, so calling twice for the same pair creates two join
            // rows.
            algorithmSensorDao.create(AlgorithmSensor(algorithm, stored))
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }

    /** The first sensor connected to the algorithm of this flow node id. */
    fun getFirstSensorForAlgorithmId(algorithmId: Int): LanterenSensor? = try {
        // With several linked sensors the result is whichever row the query returns first; the
        // sensor comes filled through foreignAutoRefresh.
        algorithmSensorDao.queryForEq(AlgorithmSensor.ALGORITHM_ID, algorithmId).firstOrNull()?.sensor
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }

    /**
     * Removes the sensor's connection to the algorithm, and the sensor itself when no other
     * algorithm uses it. True when a connection was removed.
     */
    fun deleteSensorAndAlgorithmConnection(algorithmId: Int, sensor: LanterenSensor): Boolean = try {
        // Looks the sensor up by MAC, so the passed object need not carry a stored id.
        val stored = getSensorByMacAddress(sensor.sensorMac)
        if (stored == null) {
            false
        } else {
            val delete = algorithmSensorDao.deleteBuilder()
            delete.where().eq(AlgorithmSensor.ALGORITHM_ID, algorithmId).and().eq(AlgorithmSensor.SENSOR_ID, stored.id)
            val removed = delete.delete()
            // Checks for links left after the delete; if none remain the sensor row goes too, even
            // when no link was removed here.
            if (algorithmSensorDao.queryForEq(AlgorithmSensor.SENSOR_ID, stored.id).isEmpty()) {
                lanterenSensorDao.delete(stored)
            }
            // With two links and one removed, the result is true and the sensor stays.
            removed > 0
        }
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        false
    }
}
