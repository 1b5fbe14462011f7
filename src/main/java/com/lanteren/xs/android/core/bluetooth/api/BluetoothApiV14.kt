/*
 * Decides whether a connected sensor may start measuring, then runs the measurement streams over
 * the same RxBle connection. The sensor-state check reads the measurement-enabled, battery-level
 * and current-time characteristics once. It folds them into a StartBluetoothV14Model whose state
 * becomes an EnumMeasurementStatus. That status is pushed to measurementStatusObservable and then
 * either continues as MeasurementEnabledData(true) or fails with LanterenBatteryLowException. The
 * start path merges indications, notifications, time writes, the stop signal and queued writes
 * into one stream, so an error from any of them ends all of them.
 */
package com.lanteren.xs.android.core.bluetooth.api

import android.annotation.SuppressLint
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenBatteryLowException
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import io.reactivex.Observable
import io.reactivex.functions.Function3
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

open class BluetoothApiV14(
    bleClient: RxBleClient,
    lanterenSensor: LanterenSensor,
    stopSensor: Observable<Boolean>,
    bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    writeObservable: Observable<WritableSensorData>
) : AbstractBluetoothApi(
    bleClient = bleClient, lanterenSensor = lanterenSensor, stopSensor = stopSensor,
    writeObservable = writeObservable, bufferedCharacteristics = bufferedCharacteristics
) {

    data class StartBluetoothV14Model(
        val measurementEnabledData: MeasurementEnabledData,
        val batteryLevelData: BatteryLevelDataNonBuffered,
        val currentTimeData: CurrentTimeData,
        val isFirstStart: Boolean
    ) {
        enum class State {
            LOW_BATTERY, EMPTY_BATTERY, READY_TO_START, ERROR
        }

        companion object {
            // Shared across instances to detect a falling battery level between checks
            var lastBatteryValue = Double.MIN_VALUE
        }

        /**
         * The getter has a side effect: every read changes the shared lastBatteryValue, so reading
         * it twice for one model can give a different state. A sensor that reports measurement
         * enabled, or a first start, is always ready and clears the remembered battery level.
         */
        val sensorState: State
            get() = if (measurementEnabledData.isMeasurementEnabled || isFirstStart) {
                lastBatteryValue = Double.MIN_VALUE
                State.READY_TO_START
            } else {
                when {
                    // With 25% on an idle sensor the state is LOW_BATTERY and 25 is remembered.
                    // The 30% check wins over the clock and trend checks below.
                    batteryLevelData.level <= 30.0 -> {
                        lastBatteryValue = batteryLevelData.level
                        State.LOW_BATTERY
                    }
                    (abs(CalendarUtil.getCurrentTimeInMillis() - currentTimeData.date.time)) > TimeUnit.DAYS.toMillis(
                        14
                    ) -> {
                        lastBatteryValue = Double.MIN_VALUE
                        State.EMPTY_BATTERY
                    }
                    // This is only true when a previous check stored a level above the current
                    // one. For example, 60 earlier and 50 now gives ERROR. After a reset,
                    // Double.MIN_VALUE is the smallest positive double, so any positive reading
                    // passes this check.
                    lastBatteryValue > batteryLevelData.level -> {
                        lastBatteryValue = Double.MIN_VALUE
                        State.ERROR
                    }
                    else -> {
                        // For example, 50% with no lower earlier reading still counts as
                        // LOW_BATTERY, and 50 is stored for the next comparison.
                        lastBatteryValue = batteryLevelData.level
                        State.LOW_BATTERY
                    }
                }
            }
    }

    /**
     * A notification with measurement disabled is accepted while the inherited
     * isHandlingStopCommand flag is set, so an ordered stop does not count as a dropped
     * connection.
     */
    private fun checkMeasurementStatus(measurementEnabled: Boolean) =
        measurementEnabled || isHandlingStopCommand

    /**
     * A failure in any merged stream terminates the whole merge. isFirstConnect is cleared on each
     * emitted item, so later state checks no longer treat the sensor as first started.
     */
    override fun configureAndStartMeasurement(connection: RxBleConnection): Observable<AbstractData> =
        Observable.merge(
            listOf(
                enableIndicationForAllBufferedCharacteristics(connection),
                enableMeasurementEnabledNotification(connection),
                getWriteCurrentTimeInMillisObservable(connection),
                writeLanterenAttributes(
                    connection,
                    writeCharacteristicAndRepeatIfNotInTime(
                        connection,
                        LanterenCharacteristics.CURRENT_TIME_MS,
                        {
                            // The time is supplied as a lambda rather than fixed bytes, so a new
                            // Date is taken whenever the lambda is invoked.
                            CurrentTimeMs(Date()).bytes
                        })
                ),
                getSensorStoppedObservable(connection),
                writeValueToSensorObservable(connection)
            )).doOnNext { lanterenSensor.isFirstConnect = false }

    /**
     * The status is published to measurementStatusObservable before handleBluetoothStatus decides
     * whether to continue. Subscribers therefore see LOW_BATTERY too, even though that branch then
     * errors.
     */
    override fun checkSensorState(connection: RxBleConnection): Observable<AbstractData> =
        Observable
            .just(connection)
            .flatMap { checkSensorState(connection, this, it) }
            .map { lambdaStatus(it) }
            .doOnNext { measurementStatusObservable.onNext(it) }
            .publish { handleBluetoothStatus(it) }

    /**
     * Maps each model state one-to-one onto the status reported to the rest of the app.
     */
    private fun lambdaStatus(state: StartBluetoothV14Model.State): EnumMeasurementStatus =
        when (state) {
            StartBluetoothV14Model.State.LOW_BATTERY -> EnumMeasurementStatus.PAUSED_BATTERY_LOW
            StartBluetoothV14Model.State.EMPTY_BATTERY -> EnumMeasurementStatus.STOPPED_BATTERY_EMPTY
            StartBluetoothV14Model.State.READY_TO_START -> EnumMeasurementStatus.MEASURING
            StartBluetoothV14Model.State.ERROR -> EnumMeasurementStatus.STOPPED_ERROR
        }

    /**
     * Here connection and it are the same object from Observable.just, and v14Api is the calling
     * instance. Each read is a single value, so combineLatest emits exactly once, after all three
     * reads succeed. An error in any read fails the result.
     */
    private fun checkSensorState(
        connection: RxBleConnection,
        v14Api: BluetoothApiV14,
        it: RxBleConnection
    ): Observable<StartBluetoothV14Model.State> {
        val measurementEnabled =
            connection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                .map { b: ByteArray -> MeasurementEnabledData(b) }
                .toObservable()
        val batteryLevel = connection.readCharacteristic(Characteristics.BATTERY_LEVEL.uuid)
            .map { d: ByteArray -> BatteryLevel(d) }
            .map { value: BatteryLevel -> value.getBatteryLevelData() }
            .toObservable()
        val currentTime = connection.readCharacteristic(LanterenCharacteristics.CURRENT_TIME.uuid)
            .map { b: ByteArray -> CurrentTimeData(b) }
            .toObservable()
        return Observable.combineLatest(
            measurementEnabled,
            batteryLevel,
            currentTime,
            Function3 { measurementEnabledData: MeasurementEnabledData, batteryLevelDataNonBuffered: BatteryLevelDataNonBuffered, currentTimeData: CurrentTimeData ->
                StartBluetoothV14Model(
                    measurementEnabledData,
                    batteryLevelDataNonBuffered,
                    currentTimeData,
                    v14Api.lanterenSensor.isFirstConnect
                )
            }).map { obj: StartBluetoothV14Model -> obj.sensorState }
    }

    /**
     * publish in the caller shares one upstream across these three branches, so the
     * characteristics are read only once. MEASURING and STOPPED_BATTERY_EMPTY let the start
     * continue.
     */
    private fun handleBluetoothStatus(stateObservable: Observable<EnumMeasurementStatus>): Observable<AbstractData> {
        return Observable.merge(
            stateObservable
                .filter { sensorState: EnumMeasurementStatus ->
                    isReadyToStartOrWasEmpty(
                        sensorState
                    )
                }
                .map { _ -> MeasurementEnabledData(true) as AbstractData },
            stateObservable.filter { sensorState: EnumMeasurementStatus -> sensorState == EnumMeasurementStatus.PAUSED_BATTERY_LOW }
                .flatMap {
                    // A low battery turns into an error, which ends the merged stream rather than
                    // emitting data.
                    Observable.error<AbstractData>(
                        LanterenBatteryLowException(lanterenSensor.sensorName)
                    )
                },
            stateObservable.filter { sensorState: EnumMeasurementStatus -> sensorState == EnumMeasurementStatus.STOPPED_ERROR }
                .doOnNext {
                    // The ERROR state, where the battery is falling on a sensor that is not
                    // measuring, is logged and then handled like a ready sensor. Measurement
                    // enabled is emitted again.
                    Timber.e(
                        "Potential sensor crash detected, but battery level is lowering now. Try to reconnect! "
                    )
                }
                .map { _ -> MeasurementEnabledData(true) as AbstractData }
        )
    }

    /**
     * An empty-battery status still leads to a restart, on the same path as MEASURING.
     */
    private fun isReadyToStartOrWasEmpty(sensorState: EnumMeasurementStatus) =
        sensorState == EnumMeasurementStatus.MEASURING || sensorState == EnumMeasurementStatus.STOPPED_BATTERY_EMPTY

    /**
     * Notifications are split through publish so the notification subscription is set up only
     * once. A disabled report outside a stop command becomes a BleDisconnectedException with
     * status -1 for the sensor MAC, and enabled reports pass through unchanged.
     */
    @SuppressLint("RestrictedApi")
    private fun enableMeasurementEnabledNotification(connection: RxBleConnection): Observable<out AbstractData> =
        getEnableMeasurementNotificationObservable(connection)
            .publish { observable ->
                Observable.merge(
                    observable
                        .filter { data -> !checkMeasurementStatus(data.isMeasurementEnabled) }
                        .flatMap {
                            Observable.error<MeasurementEnabledData>(
                                BleDisconnectedException(
                                    lanterenSensor.sensorMac,
                                    -1
                                )
                            )
                        },
                    observable.filter { data: MeasurementEnabledData -> checkMeasurementStatus(data.isMeasurementEnabled) }
                )
            }
}
