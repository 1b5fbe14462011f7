/*
 * Serves sensors whose firmware minor version is 13 or lower or cannot be read, and holds the
 * firmware helpers that other API versions share. checkSensorState first reads the firmware and
 * rejects other versions. It then reads data-available and measurement-enabled together, decides
 * whether the sensor may be used and publishes the resulting measurement status.
 * configureAndStartMeasurement then runs the indication, notification, write and stop streams as
 * one merged stream, so an error in any of them ends all of them.
 */
package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.DataAvailable
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenNotMatchingApiException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenSensorNotConnectableException
import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * The second dot-separated number of a firmware version ("1.14.3" gives 14), null when there is none.
 */
internal fun firmwareMinorVersion(firmware: String): Int? = firmware.split(".").getOrNull(1)?.toIntOrNull()

/**
 * Reads the sensor's firmware; a firmware the API does not serve ends the stream with
 * [LanterenNotMatchingApiException].
 */
internal fun checkFirmware(connection: RxBleConnection, serves: (Int?) -> Boolean): Observable<String> =
    connection.readCharacteristic(Characteristics.FIRMWARE_REVISION_STRING.uuid)
        .map { FirmwareRevisionString(it).firmwareRevisionString }
        .toObservable()
        .flatMap {
            // "1.13.2" gives 13 and "1.14.3" gives 14, which V12 accepts and rejects respectively.
            // "2" or "1.x" give null, which V12 accepts and V15 rejects.
            if (serves(firmwareMinorVersion(it))) Observable.just(it)
            else Observable.error(LanterenNotMatchingApiException(it))
        }

/**
 * Sensors with firmware up to x.13 (and those whose firmware is not known yet): they know neither
 * CURRENT_TIME_MS nor a paused state. A sensor that stopped measuring while it still holds data is
 * not used again.
 */
class BluetoothApiV12(
    bleClient: RxBleClient,
    lanterenSensor: LanterenSensor,
    stopSensor: Observable<Boolean>,
    bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    writeObservable: Observable<WritableSensorData>
) : AbstractBluetoothApi(
    bleClient = bleClient, lanterenSensor = lanterenSensor, stopSensor = stopSensor,
    writeObservable = writeObservable, bufferedCharacteristics = bufferedCharacteristics
) {

    /** Usable when it measures or holds no data; while stopping every state is accepted. */
    private fun isUsable(model: StartBluetoothConnectionModel) =
        model.measurementEnabled || !model.dataAvailable || isHandlingStopCommand

    /**
     * The state reads start only after the firmware check has emitted, so a rejected firmware
     * triggers no further reads.
     */
    override fun checkSensorState(connection: RxBleConnection): Observable<AbstractData> =
        checkFirmware(connection) { it == null || it <= 13 }
            .flatMap {
                // zip waits for both reads and emits a single model; if either read fails, the
                // whole check fails.
                Observable.zip(
                    connection.readCharacteristic(LanterenCharacteristics.DATA_AVAILABLE.uuid).map { DataAvailable(it) }.toObservable(),
                    connection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid).map { MeasurementEnabled(it) }.toObservable(),
                    BiFunction { dataAvailable: DataAvailable, measurementEnabled: MeasurementEnabled ->
                        StartBluetoothConnectionModel(dataAvailable, measurementEnabled)
                    })
            }
            .flatMap { model ->
                if (isUsable(model)) {
                    // A sensor that is not measuring but holds no data also takes this branch and
                    // passes with a measurement-enabled value of true.
                    measurementStatusObservable.onNext(EnumMeasurementStatus.MEASURING)
                    Observable.just<AbstractData>(MeasurementEnabledData(true))
                } else {
                    // This branch is reached, for example, when measurement is disabled and data
                    // is available outside a stop command. The status is published before the
                    // error ends the stream.
                    measurementStatusObservable.onNext(EnumMeasurementStatus.STOPPED_USER)
                    Observable.error(LanterenSensorNotConnectableException(lanterenSensor.sensorName))
                }
            }

    /**
     * Every item from any merged stream sets isFirstConnect to false, so the flag drops with the
     * first value that arrives.
     */
    override fun configureAndStartMeasurement(connection: RxBleConnection): Observable<AbstractData> =
        Observable.merge(
            listOf(
                enableIndicationForAllBufferedCharacteristics(connection),
                getEnableMeasurementNotificationObservable(connection).flatMap {
                    // A notification that measurement turned off ends the whole merged stream with
                    // an error, unless a stop command is being handled, in which case the value
                    // passes on.
                    if (it.isMeasurementEnabled || isHandlingStopCommand) Observable.just<AbstractData>(it)
                    else Observable.error(LanterenSensorNotConnectableException(lanterenSensor.sensorName))
                },
                writeLanterenAttributes(connection),
                getSensorStoppedObservable(connection),
                writeValueToSensorObservable(connection)
            )).doOnNext { lanterenSensor.isFirstConnect = false }
}
