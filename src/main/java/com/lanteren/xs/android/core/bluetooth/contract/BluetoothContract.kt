package com.lanteren.xs.android.core.bluetooth.contract

import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import io.reactivex.Observable

/**
 * The Bluetooth controller and the service that hosts it.
 */
interface BluetoothContract {

    interface Controller {
        fun establishBluetoothConnection()

        fun forceReconnect(sensorMac: String)

        fun reconnectToSensor(mac: String)

        fun rescanDevice(sensorMac: String)

        fun stopAllSensors()

        fun terminateBluetoothConnection()

        fun writeBufferedDataToUnisens()

        fun writeLanterenAttributeToSensor(readWriteAttribute: WritableSensorData)

        /** Each coupled sensor with the stream of its connection states. */
        fun getConnectionStateObservable(): Observable<HashMap<LanterenSensor, Observable<ConnectionStateModel>>>
    }

    interface Service {
        fun cancelPendingIntentsForSensor(sensorMac: String)

        fun delayedRescanOfSensor(sensorMac: String)

        fun delayedConnectToSensor(sensorMac: String)

        fun delayedForceReconnect(sensorMac: String)

        /** True when the data point was written to the Unisens log. */
        fun writeDataToUnisens(dataPoint: LanterenDataPoint.Builder): Boolean
    }
}
