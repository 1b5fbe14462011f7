/*
 * Runs a sensor session over RxAndroidBle and reports results as AbstractData. connectToSensor
 * opens the connection, then runs the subclass's state check followed by its configuration and
 * start stream. The helpers write characteristics (some with a timed retry), subscribe to
 * indications of the buffered characteristics and the battery level, write the time every hour,
 * and turn a stop signal into a write that disables measurement. Written responses are turned into
 * data objects by matching the characteristic's UUID. The stop stream also stores its latest value
 * in isHandlingStopCommand, which subclasses can read.
 */
package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.BatteryLevelBuffered
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedAttribute
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.smartgattlib.helper.Characteristic
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeMsData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData
import com.lanteren.xs.android.core.bluetooth.util.Util
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.utils.CalendarUtil

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.SingleSource
import io.reactivex.subjects.PublishSubject

import java.util.Date
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Base implementation of [IBluetoothApi] for lanteren sensors.
 */
abstract class AbstractBluetoothApi(private val bleClient: RxBleClient,
                                    val lanterenSensor: LanterenSensor,
                                    private val bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
                                    private val stopSensor: Observable<Boolean>,
                                    private val writeObservable: Observable<WritableSensorData>) : IBluetoothApi {

    /**
     * A PublishSubject does not replay, so subscribers only receive statuses emitted after they
     * subscribe; nothing in this class emits on it.
     */
    override val measurementStatusObservable: PublishSubject<EnumMeasurementStatus> = PublishSubject.create()

    /**
     * Creates a [BufferedAttribute] from the raw bytes of a buffered characteristic.
     */
    private fun createBufferedAttribute(bytes: ByteArray, bufferedCharacteristic: BufferedCharacteristic<*, *>): BufferedAttribute<*> {
        // The cast is unchecked, so a characteristic whose attribute is not a BufferedAttribute
        // fails here with a ClassCastException.
        return bufferedCharacteristic.createAttribute(bytes) as BufferedAttribute<*>
    }

    private fun getAbstractDataFromCharacteristic(characteristic: Characteristic<*>, bytes: ByteArray): AbstractData {

        // One timestamp is taken here and passed as both leading time arguments to whichever data
        // object is built below.
        val timeBeforeWriteInMilliSeconds = CalendarUtil.getCurrentTimeInMillis()

        // Only these four UUIDs are mapped. Any other characteristic throws
        // IllegalArgumentException after the write has already succeeded, and that error then ends
        // the write stream.
        val abstractData = when (characteristic.uuid) {
            LanterenCharacteristics.SAVE_ENERGY.uuid -> {
                SaveEnergyData(timeBeforeWriteInMilliSeconds, timeBeforeWriteInMilliSeconds, 60, bytes)
            }
            LanterenCharacteristics.MEASUREMENT_ENABLED.uuid -> {
                MeasurementEnabledData(timeBeforeWriteInMilliSeconds, timeBeforeWriteInMilliSeconds, 60, bytes)
            }
            LanterenCharacteristics.CURRENT_TIME.uuid -> {
                CurrentTimeData(timeBeforeWriteInMilliSeconds, timeBeforeWriteInMilliSeconds, 60, bytes)
            }
            LanterenCharacteristics.CURRENT_TIME_MS.uuid -> {
                CurrentTimeMsData(timeBeforeWriteInMilliSeconds, timeBeforeWriteInMilliSeconds, 60, bytes)
            }
            else -> throw IllegalArgumentException()
        }

        return abstractData
    }

    private fun getIndicationObservable(rxBleConnection: RxBleConnection, bufferedCharacteristic: BufferedCharacteristic<*, *>)
            : Observable<AbstractData> {

        // setupIndication emits an inner Observable once indication is enabled; the second flatMap
        // flattens it. Each indication payload is then parsed into a buffered attribute, and its
        // data list is emitted as separate AbstractData items.
        return Observable.just(bufferedCharacteristic)
                .flatMap { characteristic -> rxBleConnection.setupIndication(characteristic.uuid) }
                .flatMap { it }
                .map { createBufferedAttribute(it, bufferedCharacteristic) }
                .flatMapIterable { it.data }
    }

    private fun writeLanterenAttribute(rxBleConnection: RxBleConnection, characteristic: Characteristic<*>, bytes: ByteArray): Observable<AbstractData> {
        // RxAndroidBle's write emits the written bytes, and those bytes are what get wrapped into
        // the data object.
        return rxBleConnection.writeCharacteristic(characteristic.uuid, bytes)
                .toObservable()
                .map { getAbstractDataFromCharacteristic(characteristic, it) }
    }

    /**
     * Writes a value to a characteristic and makes sure that the response is received within 1 second, else it
     * calls retry, i.e. repeats the write command and wait for the response.
     */
    protected fun writeCharacteristicAndRepeatIfNotInTime(rxBleConnection: RxBleConnection, characteristic: Characteristic<*>, byteFunction: () -> ByteArray): Observable<AbstractData> {

        // The start time is captured on every subscription, so each retry measures its own attempt
        // from a fresh timestamp.
        return Observable.just(rxBleConnection)
                .map { Pair(CalendarUtil.getCurrentTimeInMillis(), it) }
                .flatMapSingle { connectionAndCurrentTime ->
                    val timeBeforeWriteInMilliSeconds = connectionAndCurrentTime.first
                    // byteFunction is invoked inside flatMapSingle, so every attempt builds new
                    // bytes; for a time characteristic, a retried write therefore sends the
                    // current time rather than a stale value.
                    connectionAndCurrentTime.second.writeCharacteristic(characteristic.uuid, byteFunction()).map {
                        Pair(CalendarUtil.getCurrentTimeInMillis(), it)
                    }.filter { timeAndDataPair ->
                        val timeAfterWriteInMilliSeconds = timeAndDataPair.first
                        val timeItTookToReceiveNotification = timeAfterWriteInMilliSeconds - timeBeforeWriteInMilliSeconds
                        // Example: a write started at 1000 ms and answered at 1800 ms (800 ms)
                        // passes. If it is answered at 2200 ms (1200 ms), the filter leaves the
                        // Maybe empty and toSingle fails with NoSuchElementException. retryWhen
                        // turns that into a resubscription, and attempts continue for as long as
                        // each one misses the one-second window. Any other error is rethrown and
                        // ends the stream.
                        timeItTookToReceiveNotification < TimeUnit.SECONDS.toMillis(1)
                    }.map {
                        getAbstractDataFromCharacteristic(characteristic, it.second)
                    }.toSingle()
                }.retryWhen { errors ->
                    errors.map { throwable ->
                        if (throwable is NoSuchElementException) Flowable.just("") else throw throwable
                    }
                }
    }

    /**
     * Each WritableSensorData emitted by writeObservable triggers its own write. Because flatMap
     * is used, writes can overlap, and their results are merged into one stream.
     */
    fun writeValueToSensorObservable(connection: RxBleConnection): Observable<AbstractData> {
        return writeObservable.flatMap {
            // When the flag is not set, byteFunction runs once when the item arrives. Errors are
            // logged with Timber and still propagate, which ends the merged stream.
            if (it.repeatedIfNotInTime) {
                writeCharacteristicAndRepeatIfNotInTime(connection, it.characteristic, it.byteFunction)
            } else {
                writeLanterenAttribute(connection, it.characteristic, it.byteFunction()).doOnError { e ->
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * blockingGet only assembles the list of observables; no BLE traffic happens until the
     * returned merge is subscribed. With an empty set, the list holds just the battery observable.
     */
    protected fun enableIndicationForAllBufferedCharacteristics(rxBleConnection: RxBleConnection): Observable<AbstractData> {

        // the indication observables of all buffered characteristics plus the battery observable
        val indicationObservables = Observable.fromIterable(bufferedCharacteristics)
                .map { getIndicationObservable(rxBleConnection, it) }
                .mergeWith(SingleSource<Observable<AbstractData>> { it.onSuccess(getBatteryObservable(rxBleConnection)) })
                .toList()
                .blockingGet()

        // All indication streams run concurrently, and an error in any one of them terminates the
        // merged result.
        return Observable.merge(indicationObservables)
    }

    override fun getSensorStoppedObservable(connection: RxBleConnection): Observable<AbstractData> {
       // Every emitted value is recorded, false included, before the filter lets only true trigger
       // the disable write.
       return stopSensor.doOnNext {
            isHandlingStopCommand = it
        }.filter { it }
                .flatMap {
                    // A failed disable write is replaced by data reporting measurement still
                    // enabled, so the stream survives the failure.
                    writeLanterenAttribute(connection, LanterenCharacteristics.MEASUREMENT_ENABLED, MeasurementEnabled(false).bytes).onErrorReturn {
                        MeasurementEnabledData(measurementEnabled = true)
                    }
                }
    }

    protected fun getBatteryObservable(rxBleConnection: RxBleConnection): Observable<AbstractData> {
        // A one-time read of the standard battery level, emitted once.
        val readBatteryLevelObservable = rxBleConnection
                .readCharacteristic(Characteristics.BATTERY_LEVEL.uuid).toObservable()
                .map { BatteryLevel(it) }
                .map { getBatteryLevelData(it) }

        // Continuous indications from the buffered battery characteristic; each payload may hold
        // several entries, which are emitted one by one.
        val batteryLevelObservable = rxBleConnection.setupIndication(LanterenCharacteristics.BATTERY_LEVEL_BUFFERED.uuid).flatMap { it }.map {
            BatteryLevelBuffered(it)
        }.flatMapIterable { it.data }

        // Both sources run at the same time, so the single read value can arrive between buffered
        // battery entries.
        return Observable.merge<AbstractData>(readBatteryLevelObservable, batteryLevelObservable).map { it }
    }

    protected fun writeLanterenAttributes(rxBleConnection: RxBleConnection, vararg observableList: Observable<AbstractData> = arrayOf()): Observable<AbstractData> {

        // Caller-supplied observables come first, then current time, measurement enabled and save
        // energy. concat subscribes to each only after the previous one completes, so an
        // observable that never completes, or an error, stops all later writes.
        val list = arrayListOf(*observableList)
        val currentTimeSetObservable = writeCharacteristicAndRepeatIfNotInTime(rxBleConnection, LanterenCharacteristics.CURRENT_TIME) {
            Util.getLocalTimeAsBytes()
        }
        // These bytes are computed now, when the stream is built, while the current-time bytes are
        // computed on each write attempt.
        val measurementEnabledSetObservable = writeLanterenAttribute(rxBleConnection, LanterenCharacteristics.MEASUREMENT_ENABLED, Util.getBooleanAsBytes(true))
        val saveEnergySetObservable = writeLanterenAttribute(rxBleConnection, LanterenCharacteristics.SAVE_ENERGY, Util.getBooleanAsBytes(true))

        list.add(currentTimeSetObservable)
        list.add(measurementEnabledSetObservable)
        list.add(saveEnergySetObservable)

        return Observable.concat(list)
    }

    /**
     * Get the Notification Observable for the [LanterenCharacteristics.MEASUREMENT_ENABLED] attribute.
     * This Gatt Characteristic is used to send/receive information if the sensor should do measurements
     */
    protected open fun getEnableMeasurementNotificationObservable(rxBleConnection: RxBleConnection): Observable<MeasurementEnabledData> {

        // Each notification payload becomes a MeasurementEnabledData built from the raw bytes
        // alone.
        return rxBleConnection.setupNotification(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                .flatMap { it }.map { MeasurementEnabledData(bytes = it) }
    }

    /**
     * Observable for writing the current time every hour.
     */
    protected fun getWriteCurrentTimeInMillisObservable(connection: RxBleConnection): Observable<AbstractData> {
        // interval first fires after 60 minutes, not immediately. flatMap keeps a slow or retrying
        // write from delaying the next tick, and Date() is read on each attempt.
        return Observable.interval(60, TimeUnit.MINUTES)
                .flatMap { writeCharacteristicAndRepeatIfNotInTime(connection, LanterenCharacteristics.CURRENT_TIME_MS) { CurrentTimeMs(Date()).bytes } }
    }

    /**
     * Holds the last value emitted by the stop observable, i.e. whether a stop command is being handled.
     */
    protected var isHandlingStopCommand = false


    /**
     * Configures the sensor and starts the measurement.
    */
    abstract fun configureAndStartMeasurement(connection: RxBleConnection): ObservableSource<out AbstractData>

    /**
     * Checks the state of the sensor before the measurement is configured.
     */
    abstract fun checkSensorState(connection: RxBleConnection): Observable<AbstractData>

    /**
     * Connects to the sensor with the MAC address of [lanterenSensor], checks it with [checkSensorState]
     * and then runs [configureAndStartMeasurement].
     */
    override fun connectToSensor(): Observable<AbstractData> {
        // autoConnect false requests a direct connection. The connection lasts only while this
        // stream is subscribed. concat starts configuration only after checkSensorState completes,
        // so a check stream that never completes keeps configuration from running.
        return bleClient
                .getBleDevice(lanterenSensor.sensorMac)
                .establishConnection(false)
                .flatMap { connection ->
                    return@flatMap Observable.concat(checkSensorState(connection), configureAndStartMeasurement(connection))
                }
    }
}
