package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable

/**
 * Sensors with firmware x.15 and later: they are checked and started as with x.14, after their
 * firmware was read and found to be at least x.15.
 */
class BluetoothApiV15(
    bleClient: RxBleClient,
    lanterenSensor: LanterenSensor,
    stopSensor: Observable<Boolean>,
    bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    writeObservable: Observable<WritableSensorData>
) : BluetoothApiV14(bleClient, lanterenSensor, stopSensor, bufferedCharacteristics, writeObservable) {

    override fun checkSensorState(connection: RxBleConnection): Observable<AbstractData> =
        checkFirmware(connection) { it != null && it >= 15 }.flatMap { super.checkSensorState(connection) }
}
