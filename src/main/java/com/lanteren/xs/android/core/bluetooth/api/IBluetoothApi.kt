package com.lanteren.xs.android.core.bluetooth.api


import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable

/**
 * Exposes a sensor as sources for data, measurement status and the end of recording.
 */
interface IBluetoothApi {
    /**
     * Connect to the sensor and make all initialization.
     *
     * @return a source emitting the sensor's data
     */
    fun connectToSensor(): Observable<AbstractData>

    /**
     * Returns a source to read the measurement status of the sensor.
     */
    val measurementStatusObservable: Observable<EnumMeasurementStatus>

    /**
     * Returns a source that completes when the sensor stops recording.
     *
     * @param connection the connection to the sensor
     * @return source that completes when the sensor stops recording
     */
    fun getSensorStoppedObservable(connection: RxBleConnection): Observable<AbstractData>
}
