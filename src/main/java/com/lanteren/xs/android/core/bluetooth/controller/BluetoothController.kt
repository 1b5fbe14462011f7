/*
 * Keeps a Bluetooth connection to each connectable sensor and turns the incoming data into
 * connection states, algorithm input and written data points. establishBluetoothConnection picks
 * an IBluetoothApi for each sensor from its firmware version, gives it a BehaviorSubject of
 * ConnectionStateModel, and subscribes to its data stream. Each item goes through processData,
 * which updates the state, feeds matching algorithms and hands the item to saveData; saveData
 * writes it or buffers it when the write fails. Errors go to handleError, which disposes the
 * sensor's subscriptions, emits a DisconnectedState and usually calls
 * service.delayedRescanOfSensor; rescanDevice then scans and calls service.delayedConnectToSensor.
 * The per-sensor maps are all keyed by LanterenSensor, and a stop-all request is tracked through
 * stopSensorsSubject and sensorsToStop.
 */
package com.lanteren.xs.android.core.bluetooth.controller

import android.content.Context
import android.widget.Toast
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.apiclient.data.model.DataSource
import com.lanteren.xs.android.apiclient.data.model.DataType
import com.lanteren.xs.android.apiclient.data.model.Field
import com.lanteren.xs.android.core.bluetooth.api.BluetoothApiV12
import com.lanteren.xs.android.core.bluetooth.api.BluetoothApiV14
import com.lanteren.xs.android.core.bluetooth.api.BluetoothApiV15
import com.lanteren.xs.android.core.bluetooth.api.IBluetoothApi
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenBatteryLowException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenNotMatchingApiException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenSensorNotConnectableException
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel.ConnectedState
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel.DisconnectedState
import com.lanteren.xs.android.core.bluetooth.model.batteryLevel
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.bluetooth.util.LanterenDataPointCreator
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.utils.showToast
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.AbstractMap
import java.util.Locale
import java.util.Optional
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class BluetoothController @JvmOverloads constructor(
    private val service: BluetoothContract.Service,
    private val bleClient: RxBleClient,
    private val algorithmRepository: AlgorithmRepository = AlgorithmRepository(),
    private val sensorRepository: LanterenSensorRepository = LanterenSensorRepository()
) : BluetoothContract.Controller, KoinComponent {

    /**
     * Counts BleDisconnectedException and BleGattException errors across all sensors; it only
     * drives a log line above 10 and is reset to 0 whenever any MeasurementEnabledData arrives.
     */
    private var disconnectCount = 0
    /**
     * Counts all other errors across all sensors; like disconnectCount, only processData resets it
     * on MeasurementEnabledData.
     */
    private var errorCount = 0
    /**
     * Guards establish, terminate, reconnect and rescan calls; establishBluetoothConnection sets
     * it to true even when the setup threw part-way.
     */
    private var isStarted = false

    /**
     * Each value is a BehaviorSubject that emitState casts back to Subject. The same HashMap
     * instance is the value held by connectionStateObservable, so subscribers see later changes to
     * it even before a new emission.
     */
    private val connectionObservables: HashMap<LanterenSensor, Observable<ConnectionStateModel>> = HashMap()
    private val connectionStateObservable: Subject<HashMap<LanterenSensor, Observable<ConnectionStateModel>>> =
        BehaviorSubject.createDefault(connectionObservables)
    /**
     * Shared with every API instance; true while a stop-all is running, and handleStop sets it
     * back to false once sensorsToStop is empty.
     */
    private val stopSensorsSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Shared with every API instance. Being a PublishSubject, it does not replay values sent
     * before a subscriber attached.
     */
    private val writeValueSubject = PublishSubject.create<WritableSensorData>()

    private val algorithmContainer: AlgorithmContainer by inject()
    private val context: Context by inject()

    private val disposableConnectMap: MutableMap<LanterenSensor, Disposable> = HashMap()
    private val disposableRescanMap: MutableMap<LanterenSensor, Disposable> = HashMap()
    private val disposableMeasurementStatusMap: MutableMap<LanterenSensor, Disposable> = HashMap()

    /**
     * Per sensor, the last written data for each characteristic UUID. It serves both duplicate
     * detection and the map in ConnectedState, and it must be created in
     * establishBluetoothConnection before any data arrives.
     */
    private val lastWrittenDataMap: MutableMap<LanterenSensor, HashMap<UUID, AbstractData>> = HashMap()
    /**
     * Data whose write in saveData failed, kept per sensor until writeBufferedDataToUnisens
     * retries it.
     */
    private val bufferedDataPoints: MutableMap<LanterenSensor, MutableList<AbstractData>> = HashMap()

    /**
     * Sensors that still have to report MeasurementEnabledData before a stop-all counts as
     * finished.
     */
    private val sensorsToStop: MutableSet<LanterenSensor> = HashSet()

    private val lanterenApis: MutableMap<LanterenSensor, IBluetoothApi> = HashMap()

    companion object {
        // saveData compares a data point's type with this one and only records matching data in
        // lastWrittenDataMap without writing it.
        val INTERNAL = DataType("INTERNAL")
        val ARRIVAL_TIMESTAMP = DataType("arrival_timestamp", Field("arrival_timestamp", 3))
    }

    /**
     * Keyed by characteristic UUID, so newer data replaces older data of the same characteristic.
     * It throws if establishBluetoothConnection did not create the sensor's map.
     */
    private fun addToLastWrittenData(lanterenSensor: LanterenSensor, abstractData: AbstractData) {
        val lastWrittenData = lastWrittenDataMap[lanterenSensor]!!
        lastWrittenData[abstractData.characteristic.uuid] = abstractData
    }

    /**
     * Disposes every stored subscription and clears the maps and API instances. It then cancels
     * pending intents for every sensor in the repository, not only the connected ones.
     * lastWrittenDataMap and bufferedDataPoints are kept, and no new map is emitted, so
     * subscribers holding the shared map see it empty.
     */
    private fun disposeAllDisposables() {
        Observable.fromIterable(disposableConnectMap.values).subscribe { it.dispose() }
        Observable.fromIterable(disposableRescanMap.values).subscribe { it.dispose() }
        Observable.fromIterable(disposableMeasurementStatusMap.values).subscribe { it.dispose() }
        connectionObservables.clear()
        disposableConnectMap.clear()
        disposableRescanMap.clear()
        disposableMeasurementStatusMap.clear()
        lanterenApis.clear()
        sensorsToStop.clear()
        val macs = sensorRepository.queryForAll().map { it.sensorMac }
        macs.forEach { service.cancelPendingIntentsForSensor(it) }
    }

    /**
     * Ends one sensor's connect, rescan and status-logging subscriptions but keeps its API and
     * state subject, so callers such as handleError can still emit a state for it afterwards.
     */
    private fun disposeSensorRelatedDisposables(sensor: LanterenSensor) {
        Observable.fromIterable(disposableConnectMap.entries).filter { it.key == sensor }.map { it.value }
            .subscribe { it.dispose() }
        Observable.fromIterable(disposableRescanMap.entries).filter { it.key == sensor }.map { it.value }
            .subscribe { it.dispose() }
        disposableMeasurementStatusMap.remove(sensor)?.dispose()
        disposableConnectMap.remove(sensor)
        disposableRescanMap.remove(sensor)
        service.cancelPendingIntentsForSensor(sensor.sensorMac)
    }

    /**
     * Precondition: the sensor still has an entry in connectionObservables. After
     * setLanterenSensorNotConnectable removed it, the cast fails on the missing value.
     */
    private fun emitState(lanterenSensor: LanterenSensor, stateModel: ConnectionStateModel) {
        val subject = connectionObservables[lanterenSensor] as Subject<ConnectionStateModel>
        subject.onNext(stateModel)
    }

    /**
     * Chooses the API version from the parsed firmware number. For example "1.14.2" gives 14 and
     * V14, "1.15" or "2.20" give 15 or 20 and V15, and "1.13" or an unparsable string give 12 and
     * V12.
     */
    private fun getBluetoothApiForSensor(lanterenSensor: LanterenSensor): IBluetoothApi {
        val firmwareVersion = getFirmwareVersion(lanterenSensor)
        Timber.d("Sensor Firmware version: $firmwareVersion")
        return when {
            firmwareVersion == 14 -> {
                BluetoothApiV14(
                    bleClient,
                    lanterenSensor,
                    stopSensorsSubject,
                    getBufferedCharacteristics(lanterenSensor),
                    writeValueSubject
                )
            }
            firmwareVersion >= 15 -> {
                BluetoothApiV15(
                    bleClient,
                    lanterenSensor,
                    stopSensorsSubject,
                    getBufferedCharacteristics(lanterenSensor),
                    writeValueSubject
                )
            }
            else -> {
                BluetoothApiV12(
                    bleClient,
                    lanterenSensor,
                    stopSensorsSubject,
                    getBufferedCharacteristics(lanterenSensor),
                    writeValueSubject
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getBufferedCharacteristics(lanterenSensor: LanterenSensor): HashSet<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> {
        // Gathers the characteristics of all algorithms that use this sensor and maps each through
        // LanterenCharacteristics.lookup. It then removes duplicates, drops BATTERY_LEVEL_BUFFERED
        // and keeps only BufferedCharacteristic instances, collecting them synchronously with
        // blockingGet.
        val characteristicsList = Observable.fromIterable(algorithmRepository.queryForAllAlgorithmsWithSensor(lanterenSensor)).flatMapIterable { algorithm ->
            (algorithm as Algorithm).getCharacteristics()
        }.map {
            LanterenCharacteristics.lookup(
                it
            )
        }.distinct().filter {
            !it.equals(
                LanterenCharacteristics.BATTERY_LEVEL_BUFFERED
            )
        }.ofType(
            BufferedCharacteristic::class.java
        ).toList().blockingGet()
        return HashSet(characteristicsList as Collection<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>)
    }

    private fun getFirmwareVersion(lanterenSensor: LanterenSensor): Int {
        return try {
            val firmwareVersion = lanterenSensor.firmwareVersion
            // Uses the second dot-separated part, so "1.15.3" gives 15. A value without a dot, a
            // non-numeric part or a null value throws and ends in the fallback of 12.
            firmwareVersion.split(Regex("\\."))[1].toInt()
        } catch (e: Exception) {
            Timber.e(e, "firmwareVersion not parsable or null!")
            12
        }
    }

    /**
     * Runs as the error callback of connectToSensor, after which that subscription is finished.
     * The branch taken decides which DisconnectedState is emitted and whether a delayed rescan is
     * scheduled; in every case the sensor is saved to the repository at the end.
     */
    private fun handleError(lanterenSensor: LanterenSensor, throwable: Throwable) {
        Timber.w("handleError Executed")
        Timber.e(throwable)
        disposeSensorRelatedDisposables(lanterenSensor)
        val subject = connectionObservables[lanterenSensor] as Subject<ConnectionStateModel>
        // The subject is a BehaviorSubject with a default value, so blockingFirst returns the
        // current state at once. Its data map is carried into the DisconnectedState of the first
        // two branches.
        val map = subject.blockingFirst().uuidAbstractDataHashMap
        when {
            throwable is BleDisconnectedException || throwable is BleGattException -> {
                disconnectCount++
                if (disconnectCount > 10) {
                    Timber.i("More than 10 times disconnected shouldn't happen after sensor is in range, disconnect count: $disconnectCount")
                }
                emitState(
                    lanterenSensor,
                    DisconnectedState(map)
                )
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
            throwable is LanterenNotMatchingApiException -> {
                // Stores the firmware reported by the exception, so that updateApi, through
                // getFirmwareVersion, builds an API for that version before the rescan.
                lanterenSensor.firmwareVersion = throwable.firmware
                emitState(
                    lanterenSensor,
                    DisconnectedState(map)
                )
                updateApi(lanterenSensor)
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
            // Unlike the branches above, this state carries no data map.
            throwable is LanterenBatteryLowException -> {
                emitState(
                    lanterenSensor,
                    DisconnectedState(false, true)
                )
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
            throwable is LanterenSensorNotConnectableException -> {
                emitState(
                    lanterenSensor,
                    DisconnectedState(true, false)
                )
                // This is the only branch that schedules no rescan; the cleared flag is persisted
                // by updateSensor below.
                lanterenSensor.shouldConnect = false
            }
            else -> {
                errorCount++
                if (errorCount < 10) {
                    Timber.i("Throwable shouldn't happen, error count: $errorCount")
                } else {
                    Timber.e("Sensor $lanterenSensor is in a erroneous status and can't recover from it")
                }
                emitState(lanterenSensor, DisconnectedState())
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
        }
        sensorRepository.updateSensor(lanterenSensor)
    }

    /**
     * Called from processData only while a stop-all is running and MeasurementEnabledData arrived.
     * A sensor not in sensorsToStop still triggers the final check once the set is empty. Success
     * is judged afterwards from the repository: any sensor still connectable means the stop
     * failed.
     */
    private fun handleStop(
        lanterenSensor: LanterenSensor,
        abstractData: MeasurementEnabledData
    ) {
        sensorsToStop.remove(lanterenSensor)
        if (!abstractData.isMeasurementEnabled) {
            // Measurement is off, so the sensor is marked not connectable and its subscriptions
            // end; a sensor still measuring stays connected.
            setLanterenSensorNotConnectable(lanterenSensor)
            disposeSensorRelatedDisposables(lanterenSensor)
        }
        if (sensorsToStop.isEmpty()) {
            stopSensorsSubject.onNext(false)
            if (sensorRepository.queryForAllConnectable().isNotEmpty()) {
                context.showToast("Couldn't stop all sensors", Toast.LENGTH_LONG)
                Timber.e("Can't stop sensors, couldn't write MEASUREMENT_ENABLED")
            } else {
                context.showToast("Stopped all sensors", Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Everything except SaveEnergyData and MeasurementEnabledData counts as buffered here,
     * BatteryLevelDataNonBuffered included.
     */
    internal fun isBufferedAttribute(abstractData: AbstractData): Boolean =
        !(abstractData is SaveEnergyData || abstractData is MeasurementEnabledData)

    // Buffered data counts as duplicate when its sample time equals the last written one for the
    // same characteristic; non-buffered data is never a duplicate.
    private fun isDuplicateEntry(lanterenSensor: LanterenSensor, abstractData: AbstractData): Boolean {
        // publish splits the single item into two branches whose filters are opposite, so exactly
        // one Boolean reaches merge and blockingFirst returns it. For example, with 1000 as the
        // last written sample time for the UUID, a new sample at 1000 gives true and one at 1001
        // gives false.
        return Observable.just(abstractData)
            .publish { dataObservable ->
                Observable.merge<Boolean>(
                    dataObservable
                        .filter { isBufferedAttribute(it) }
                        .map { lastWrittenDataMap[lanterenSensor] }
                        .map { Optional.ofNullable(it[abstractData.characteristic.uuid]) }
                        .map { lastData ->
                            lastData.isPresent && abstractData.sampleTime == lastData.get().sampleTime
                        },
                    dataObservable.filter { !isBufferedAttribute(it) }.map { false }
                )
            }.blockingFirst()
    }

    /**
     * Requires the sensor's API in lanterenApis. The returned Disposable is kept in
     * disposableMeasurementStatusMap so updateApi and disposeSensorRelatedDisposables can end it.
     */
    private fun logMeasurementStatus(sensor: LanterenSensor): Disposable {
        return lanterenApis[sensor]!!.measurementStatusObservable
            .subscribe {
                // Log only when no status was stored yet or the status changed
                if (-32768 == sensor.lastMeasurementStatus || EnumMeasurementStatus.getByValue(
                        sensor.lastMeasurementStatus.toShort()
                    ) != it
                ) {
                    // The log name drops "lanteren " and replaces spaces with underscores, so a
                    // sensor named "Lanteren Move 4" logs to "move_4_measurementStatus".
                    UnisensLogger.appendValue(
                        UnisensLogger.getValueLog(
                            sensor.sensorName.lowercase(Locale.getDefault()).replace("lanteren ", "").replace(" ", "_") + "_measurementStatus", arrayOf(
                                "measurementStatus"
                            ),
                            UnisensDataType.INT16
                        ), it.value
                    )
                    // Storing and persisting the value makes the next emission with the same
                    // status skip logging.
                    sensor.lastMeasurementStatus = it.value.toInt()
                    sensorRepository.updateSensor(sensor)
                }
            }
    }

    /**
     * Runs as the data callback of connectToSensor for every item the sensor's API emits.
     */
    private fun processData(lanterenSensor: LanterenSensor, abstractData: AbstractData) {
        // Logs the characteristic name and the difference between arrival and sample time.
        Timber.e(abstractData.characteristic.name + " " + (abstractData.arivalTime - abstractData.sampleTime))
        val connectionState: ConnectionStateModel = connectionObservables[lanterenSensor]!!.blockingFirst()
        // Non-buffered battery data is never written through saveData. A changed level is only
        // recorded and emitted, and both paths return before the algorithms, the forced-reconnect
        // call and the stop check.
        if (abstractData is BatteryLevelDataNonBuffered) {
            if (connectionState.batteryLevel == abstractData.level) {
                return
            } else {
                addToLastWrittenData(lanterenSensor, abstractData)
                emitState(lanterenSensor, ConnectedState(lastWrittenDataMap[lanterenSensor]!!))
                return
            }
        }
        // Any MeasurementEnabledData resets both error counters, whether or not measurement is
        // enabled; only an enabled one emits ConnectedState.
        val isMeasurementEnabledData = abstractData is MeasurementEnabledData
        if (isMeasurementEnabledData) {
            if ((abstractData as MeasurementEnabledData).isMeasurementEnabled) {
                emitState(lanterenSensor, ConnectedState(connectionState.uuidAbstractDataHashMap))
            }
            errorCount = 0
            disconnectCount = 0
        }
        // The duplicate check here must run before saveData below; saveData records the sample in
        // lastWrittenDataMap, which would make the algorithms see a new sample as a duplicate.
        // getAlgorithms may return null, hence the Optional.
        Observable.just(Optional.ofNullable(algorithmContainer.getAlgorithms(lanterenSensor))).filter { it.isPresent }
            .flatMapIterable { it.get() }.filter { isDuplicateEntry(lanterenSensor, abstractData).not() }
            .filter { algorithm ->
                algorithm.necessaryAttributes().contains(abstractData.characteristic)
            }
            .subscribe {
                it.putData(abstractData)
            }
        saveData(lanterenSensor, abstractData)
        // Called for every item that gets past the battery check.
        service.delayedForceReconnect(lanterenSensor.sensorMac)

        // The stop is handled after the data has been saved, so the final MeasurementEnabledData
        // is still written.
        if (stopSensorsSubject.blockingFirst() && isMeasurementEnabledData) {
            handleStop(lanterenSensor, abstractData as MeasurementEnabledData)
        }
    }

    /**
     * Duplicates are skipped, so a sample already written for the same characteristic and sample
     * time produces no second data point.
     */
    private fun saveData(lanterenSensor: LanterenSensor, abstractData: AbstractData) {
        if (isDuplicateEntry(lanterenSensor, abstractData).not()) {
            val trimmedName =  lanterenSensor.sensorName.lowercase(Locale.getDefault()).replace("lanteren ", "").replace(" ", "_")
            val builder = LanterenDataPointCreator.createDataPoint(abstractData)
                .setDataSource(DataSource(trimmedName,DataSource.EnumDataSourceType.SENSOR ))
                .setTimestamp(abstractData.sampleTime)
            // INTERNAL points are recorded for duplicate detection and state but not written.
            if (builder.dataType == INTERNAL) {
                addToLastWrittenData(lanterenSensor, abstractData)
                return
            }
            // Only a successful write records the data and emits ConnectedState with the whole
            // per-characteristic map. The safe cast skips the emission for a sensor that no longer
            // has a subject.
            if (service.writeDataToUnisens(builder)) {
                addToLastWrittenData(lanterenSensor, abstractData)
                (connectionObservables[lanterenSensor] as Subject<ConnectionStateModel>?)?.onNext(
                    ConnectedState(
                        lastWrittenDataMap[lanterenSensor]!!
                    )
                )
            } else {
                Timber.e(IllegalStateException())
                // Failed data is not recorded in lastWrittenDataMap, so the later retry in
                // writeBufferedDataToUnisens is not treated as a duplicate.
                bufferedDataPoints.getOrPut(lanterenSensor){ mutableListOf() }.add(abstractData)
            }
        }
    }

    /**
     * Removes the sensor's state subject and emits the map again, so subscribers drop it. Later
     * emitState calls for this sensor cannot find a subject.
     */
    private fun setLanterenSensorNotConnectable(lanterenSensor: LanterenSensor) {
        lanterenSensor.shouldConnect = false
        sensorRepository.updateSensor(lanterenSensor)
        connectionObservables.remove(lanterenSensor)
        connectionStateObservable.onNext(connectionObservables)
    }

    /**
     * The status subscription belongs to the old API's observable, so it is ended before the API
     * is replaced and then recreated on the new one. No connection is started here; that happens
     * later through rescan and reconnectToSensor.
     */
    private fun updateApi(lanterenSensor: LanterenSensor) {
        disposableMeasurementStatusMap[lanterenSensor]?.dispose()
        disposableMeasurementStatusMap.remove(lanterenSensor)
        lanterenApis.remove(lanterenSensor)
        lanterenApis[lanterenSensor] = getBluetoothApiForSensor(lanterenSensor)
        disposableMeasurementStatusMap[lanterenSensor] = logMeasurementStatus(lanterenSensor)
    }

    /**
     * Requires an API in lanterenApis; callers store the result in disposableConnectMap.
     */
    fun connectToSensor(lanterenSensor: LanterenSensor): Disposable {
        return lanterenApis[lanterenSensor]!!.connectToSensor().subscribe(
            { data -> processData(lanterenSensor, data) },
            { throwable -> handleError(lanterenSensor, throwable) }
        )
    }

    /**
     * Setup runs once until terminateBluetoothConnection. For each sensor the API must exist
     * before logMeasurementStatus and connectToSensor, which both read it. The state subject and
     * the data map must exist before connecting, since data callbacks use them. An exception skips
     * the remaining sensors and the map emission.
     */
    override fun establishBluetoothConnection() {
        if (!isStarted) {
            try {
                val sensors = sensorRepository.queryForAllConnectable()
                Observable.fromIterable(sensors).subscribe { sensor ->
                    lanterenApis[sensor] = getBluetoothApiForSensor(sensor)
                    connectionObservables[sensor] = BehaviorSubject.createDefault<ConnectionStateModel>(DisconnectedState())
                    lastWrittenDataMap[sensor] = HashMap()
                    disposableMeasurementStatusMap[sensor] = logMeasurementStatus(sensor)
                    disposableConnectMap[sensor] = connectToSensor(sensor)
                }
                (connectionStateObservable.onNext(connectionObservables))
            } catch (e: Exception) {
                Timber.e(e)
            }
            isStarted = true
        }
    }

    /**
     * Not guarded by isStarted. The sensor found by MAC must still have a state subject, since
     * emitState needs one.
     */
    override fun forceReconnect(sensorMac: String) {
        val optional = Optional.ofNullable(sensorRepository.getSensorByMacAddress(sensorMac))
        if (optional.isPresent) {
            val sensor = optional.get()
            emitState(
                sensor,
                DisconnectedState()
            )
            disposeSensorRelatedDisposables(sensor)
            service.delayedRescanOfSensor(sensor.sensorMac)
        } else {
            Timber.e("No Sensor for MAC!")
        }
    }

    /**
     * getOrPut recreates the status subscription only when handleError or forceReconnect removed
     * it. The connect entry is replaced here without disposing the old one; disposal happens in
     * disposeSensorRelatedDisposables on those paths.
     */
    override fun reconnectToSensor(mac: String) {
        if (isStarted) {
            val sensor = sensorRepository.getSensorByMacAddress(mac)
            if (sensor != null) {
                disposableMeasurementStatusMap.getOrPut(sensor) { logMeasurementStatus(sensor) }
                disposableConnectMap[sensor] = connectToSensor(sensor)
            } else {
                Timber.e("No Sensor for MAC!")
            }
        }
    }

    /**
     * Scans with low latency for the one MAC address. The first match completes and asks for a
     * delayed connect, while a 30-second timeout or a scan error asks for another delayed rescan.
     * Together with the service this repeats until the sensor is seen.
     */
    override fun rescanDevice(sensorMac: String) {
        if (isStarted) {
            Timber.d("Try to rescan sensor")
            val optionalSensor: Optional<LanterenSensor> = Optional.ofNullable(
                sensorRepository.getSensorByMacAddress(sensorMac)
            )
            if (optionalSensor.isPresent) {
                val sensor: LanterenSensor = optionalSensor.get()
                val rxBleScanSettings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build()
                val rxBleScanFilter = ScanFilter.Builder()
                    .setDeviceAddress(sensorMac)
                    .build()
                disposableRescanMap[sensor] =
                    bleClient.scanBleDevices(rxBleScanSettings, rxBleScanFilter).timeout(30, TimeUnit.SECONDS)
                        .firstElement()
                        .ignoreElement()
                        .doOnComplete { Timber.e("completed") }
                        .subscribe(
                            {
                                Timber.e("Sensor is in range. Try to reconnect.")
                                disposableRescanMap[sensor]?.dispose()
                                service.delayedConnectToSensor(sensorMac)
                            }
                        ) {
                            Timber.e("Sensor not in range and therefore can't connect. Retry!")
                            disposableRescanMap[sensor]?.dispose()
                            service.delayedRescanOfSensor(sensorMac)
                        }
            } else {
                Timber.e("No Sensor for MAC!")
            }
        }
    }

    override fun stopAllSensors() {
        // Setting the flag first lets the APIs and processData react to the next
        // MeasurementEnabledData.
        stopSensorsSubject.onNext(true)
        // Only sensors with a still active connection can be stopped
        val map = Observable.fromIterable(disposableConnectMap.entries)
            .filter { entry -> entry.value.isDisposed.not() }
            .toMap({ it.key }, { it.value }).blockingGet()

        // Example: three connect entries with one already disposed give a map of two, so the toast
        // shows, yet the two active sensors are still added below. With no active entries the set
        // stays empty and the flag stays true until a MeasurementEnabledData arrives.
        if (map.size < disposableConnectMap.size) {
            context.showToast("Couldn't stop all sensors", Toast.LENGTH_LONG)
            Timber.e("Can't stop sensors, couldn't write MEASUREMENT_ENABLED")
        }

        sensorsToStop.addAll(map.keys)
    }

    /**
     * Only disposes and clears; afterwards establishBluetoothConnection can set everything up
     * again.
     */
    override fun terminateBluetoothConnection() {
        if (isStarted) {
            disposeAllDisposables()
            isStarted = false
        }
    }

    /**
     * Copies the map and clears the original before iterating, so saveData can buffer new failures
     * under fresh lists instead of the lists being read. The data is then flattened to sensor and
     * data pairs and passed through saveData again.
     */
    override fun writeBufferedDataToUnisens() {
        Observable.just(bufferedDataPoints)
            .map(::HashMap)
            .doOnNext { bufferedDataPoints.clear() }
            .flatMapIterable { it.entries }
            .flatMap {
                Observable.fromIterable(it.value)
                    .map { value -> AbstractMap.SimpleEntry(it.key, value) }
            }
            .subscribe { (key, value) -> saveData(key as LanterenSensor, value as AbstractData) }
    }

    /**
     * The value goes to the subject shared by every API instance.
     */
    override fun writeLanterenAttributeToSensor(readWriteAttribute: WritableSensorData) {
        writeValueSubject.onNext(readWriteAttribute)
    }

    /**
     * Returns the subject itself; each emission carries the same mutable HashMap instance.
     */
    override fun getConnectionStateObservable() = connectionStateObservable
}
