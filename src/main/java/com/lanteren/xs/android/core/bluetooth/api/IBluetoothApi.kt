package com.lanteren.xs.android.core.bluetooth.api

import D4.l_2
import D4.o_2

import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData

import j4.O_2

/**
 * Exposes a sensor as sources for data, measurement status and the end of recording; the stop
 * source and its connection argument may both be null.
 */
interface IBluetoothApi {
    /**
     * Connect to the sensor and make all initialization.
     *
     * @return a source emitting the sensor's data
     */
    fun connectToSensor(): l_2<AbstractData?>

    /**
     * Returns a source to read the measurement status of the sensor.
     */
    val measurementStatusObservable: l_2<EnumMeasurementStatus?>

    /**
     * Returns a source that completes when the sensor stops recording.
     *
     * @param connection the connection to the sensor
     * @return source that completes when the sensor stops recording
     */
    fun getSensorStoppedObservable(connection: O_2?): o_2?
}
