/*
 * Couples a Bluetooth LE sensor to one algorithm, checks over a live connection that the sensor
 * can run it, and stores the outcome. checkSensorIsCapable opens a connection, and
 * checkSensorCompose merges four sub-checks into one SensorCheckResult. sensorIsCapable then
 * either persists the algorithm variables and sensor firmware, or sends the view to a dialog.
 * deleteDataOnSensor and stopMeasurement are follow-up paths that end in the same check, one by
 * reusing its connection and one by calling checkSensorIsCapable again. Every path reports
 * progress through checkIsRunningSubject, and errors go to showCompatibilityError, which emits a
 * status and schedules a reset five seconds later.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.AgeFloat
import com.lanteren.movisensgattlib.attributes.DataAvailable
import com.lanteren.movisensgattlib.attributes.DeleteData
import com.lanteren.movisensgattlib.attributes.EnumSensorLocation
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.attributes.SensorLocation
import com.lanteren.movisensgattlib.attributes.TimeZoneId
import com.lanteren.movisensgattlib.attributes.TimeZoneOffset
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.attributes.EnumGender
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.smartgattlib.attributes.Height
import com.lanteren.smartgattlib.attributes.Weight
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute
import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorContract
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckResult
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckStatus
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Optional
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class InformedConsentCoupleSensorPresenter @JvmOverloads constructor(
    val view: InformedConsentCoupleSensorContract.View,
    private val algId: Int,
    private val rxBleClient: RxBleClient,
    private val algorithmRepository: AlgorithmRepository = AlgorithmRepository(),
    private val lanterenSensorRepository: LanterenSensorRepository = LanterenSensorRepository(),
    private val algorithmVariableRepository: AlgorithmVariableRepository = AlgorithmVariableRepository(),
) : InformedConsentCoupleSensorContract.Presenter {

    /**
     * Holds the subscription of whichever connection chain started last; it is disposed in stop,
     * sensorIsCapable, showCompatibilityError and before stopMeasurement hands over to a new
     * check.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the five-second timer that resets the status; checkSensorIsCapable disposes it first
     * so an older timer cannot overwrite the status of a new check.
     */
    private var delayedDisposable: Disposable? = null
    /**
     * A PublishSubject replays nothing, so an observer subscribing after an emission only sees
     * later statuses.
     */
    private val checkIsRunningSubject = PublishSubject.create<SensorCheckStatus>()

    /**
     * Queried again on every access; the !! throws a NullPointerException if no algorithm row
     * exists for algId.
     */
    override val algorithm: Algorithm get() = algorithmRepository.queryForId(algId)!!

    /**
     * Can return null when no sensor is linked to the algorithm, which every caller here handles.
     */
    override fun getSensorForId() = lanterenSensorRepository.getFirstSensorForAlgorithmId(algId)

    override fun getCheckIsRunningObservable(): Observable<SensorCheckStatus> = checkIsRunningSubject

    override fun setLanterenSensor(name: String, mac: String) {
        // Removing the old link first keeps one saved sensor per algorithm before the new one is
        // stored.
        deleteSensorAndAlgorithmConnection()
        val sensor = LanterenSensor(name, mac, true, true)
        lanterenSensorRepository.saveSensor(sensor, algorithm)
    }

    override fun checkSensorIsCapable() {
        delayedDisposable?.dispose()
        delayedDisposable = null
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))
        // The values are read from the view once and reused both for the sensor writes and for
        // persisting on success.
        val algVars = view.collectAlgorithmValues()
        disposable =
            rxBleClient.getBleDevice(getSensorForId()?.sensorMac ?: "").establishConnection(false)
                .compose<SensorCheckResult> {
                    // compose hands the whole connection observable to checkSensorCompose, which
                    // turns each connection into check results.
                    checkSensorCompose(
                        it,
                        algVars,
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    sensorIsCapable(it, algVars)
                }, {
                    showCompatibilityError(it)
                })
    }

    private fun checkSensorCompose(
        rxBleConnectionObservable: Observable<RxBleConnection>,
        vars: List<AlgorithmVariable>,
    ): Observable<SensorCheckResult> {
        // combineLatest emits only after all four sources have emitted at least once, and each
        // source here emits a single value, so each connection gives one result. An error in any
        // source fails the whole check.
        return rxBleConnectionObservable.flatMap { rxBleConnection ->
            Observable.combineLatest(
                writeSensorRequirements(rxBleConnection),
                writeCharacteristicRequirements(rxBleConnection, vars),
                checkNecessaryCharacteristicsAreAvailable(rxBleConnection),
                checkSensorState(rxBleConnection)
            ) { requirementsWritten, charsRequirementsWritten, charsAvailable, connectionModel ->
                SensorCheckResult(
                    (requirementsWritten && charsRequirementsWritten),
                    charsAvailable,
                    connectionModel
                )
            }
        }
    }

    override fun deleteDataOnSensor() {
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))
        val algVars = view.collectAlgorithmValues()
        // Delegates.notNull throws IllegalStateException if read before assignment; doOnNext
        // assigns it before the second flatMap can read it.
        var connection: RxBleConnection by Delegates.notNull()
        disposable = rxBleClient.getBleDevice(getSensorForId()?.sensorMac ?: "")
            .establishConnection(false)
            .doOnNext { connection = it }
            .flatMap {
                // setupNotification emits an Observable of byte arrays, and the inner flatMap
                // flattens it into single notifications.
                val readDataAvailable =
                    it.setupNotification(DataAvailable.CHARACTERISTIC.uuid)
                        .flatMap { bytes -> bytes }
                        .map { bytes -> DataAvailable(bytes) }
                val writeDeleteData = it.writeCharacteristic(
                    DeleteData.CHARACTERISTIC.uuid,
                    DeleteData(true).bytes
                ).toObservable()
                // The write only gates the first emission; after that, each DataAvailable
                // notification yields a new value, and data is treated as deleted when the
                // notification reports none available.
                Observable.combineLatest(
                    readDataAvailable,
                    writeDeleteData
                ) { dataAvailableResponse, _ -> !dataAvailableResponse.dataAvailable }
            }

            .flatMap { dataIsDeleted ->
                if (dataIsDeleted) {
                    // Wrapping the stored connection reuses the already open link for the full
                    // check instead of opening a second one.
                    Observable.just(connection).compose<SensorCheckResult> {
                        checkSensorCompose(
                            it,
                            algVars,
                        )
                    }
                } else {
                    // A notification still reporting data ends the whole chain in
                    // showCompatibilityError.
                    throw IllegalArgumentException("Could'nt delete data")
                }
            }
            .delay(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                sensorIsCapable(it, algVars)
            }, {
                showCompatibilityError(it)
            })
    }

    override fun stopMeasurement() {
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))
        disposable =
            rxBleClient.getBleDevice(getSensorForId()?.sensorMac ?: "").establishConnection(false)
                .map {
                    // writeCharacteristic emits the written bytes, which the next map parses back
                    // into a MeasurementEnabled value.
                    it.writeCharacteristic(
                        MeasurementEnabled.CHARACTERISTIC.uuid,
                        MeasurementEnabled(false).bytes
                    ).toObservable()
                }.flatMap { it }
                .map {
                    MeasurementEnabled(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ measurementEnabled ->
                    disposable?.dispose()
                    // The connection of this chain is disposed before the check opens its own new
                    // connection to the same sensor.
                    checkSensorIsCapable()
                }, {
                    showCompatibilityError(it)
                })
    }

    override fun resetSensorCheckStatus() {
        // The all-false status is also what the delayed resets emit.
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, false))
    }

    override fun start() {
        // If the algorithm has no sensor yet, the last sensor returned by queryForAll is linked to
        // it; with no saved sensors the UI gets null.
        if (getSensorForId() == null) {
            val sensors = lanterenSensorRepository.queryForAll()
            if (sensors.size > 0) {
                val sensor = sensors[sensors.size - 1]
                setLanterenSensor(sensor.sensorName, sensor.sensorMac)
            }
        }
        view.updateSensorUI(getSensorForId())
        val algorithmVariables = algorithm.algorithmVariables
        view.buildAlgorithmUI(algorithmVariables)
    }

    override fun stop() {
        // Only the connection chain is disposed; a pending delayed reset can still emit.
        disposable?.dispose()
    }

    /**
     * Each read is a Single turned into an Observable, so the combined model is emitted once,
     * after all four reads succeed.
     */
    private fun checkSensorState(rxBleConnection: RxBleConnection): Observable<StartBluetoothConnectionModel> {
        val dataAvailableObservable =
            rxBleConnection.readCharacteristic(LanterenCharacteristics.DATA_AVAILABLE.uuid)
                .map { DataAvailable(it) }.toObservable()
        val measurementEnabledObservable =
            rxBleConnection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                .map { MeasurementEnabled(it) }
                .toObservable()
        val firmwareVersionObservable =
            rxBleConnection.readCharacteristic(Characteristics.FIRMWARE_REVISION_STRING.uuid)
                .map { FirmwareRevisionString(it) }
                .toObservable()
        val batteryLevelObservable =
            rxBleConnection.readCharacteristic(Characteristics.BATTERY_LEVEL.uuid)
                .map { BatteryLevel(it) }
                .toObservable()
        return Observable.combineLatest(
            dataAvailableObservable,
            measurementEnabledObservable,
            firmwareVersionObservable,
            batteryLevelObservable
        ) { dataAvailableCharacteristic, measurementEnabledCharacteristic, firmware, batteryLevel ->

            StartBluetoothConnectionModel(
                dataAvailableCharacteristic,
                measurementEnabledCharacteristic,
                firmware,
                batteryLevel
            )
        }
    }

    fun sensorIsCapable(sensorIsCapable: SensorCheckResult, vars: List<AlgorithmVariable>) {
        disposable?.dispose()
        // On success, emits a status, then replaces the stored variables and, if a sensor is
        // linked, flags it to connect and saves its firmware version.
        if (sensorIsCapable.canStart()) {
            checkIsRunningSubject.onNext(SensorCheckStatus(false, true, true))
            persistAlgorithmValues(vars)
            val sensor = getSensorForId()
            sensor?.let {
                it.setShouldConnect(true)
                it.setFirmwareVersion(sensorIsCapable.sensorFirmware)
                lanterenSensorRepository.updateSensor(it)
            }
        } else {
            // Branch order sets priority: a running measurement is reported before stored data,
            // firmware, battery or the generic error. The first two branches emit no status, so
            // the last one stays in place while the dialog leads to stopMeasurement or
            // deleteDataOnSensor.
            if (sensorIsCapable.measurementEnabled) {
                view.showMeasurementRunningDialog()
            } else if (sensorIsCapable.sensorStoppedAndDataAvailable()) {
                view.showDeleteDataOnSensorDialog()
            } else if (!sensorIsCapable.sensorFirmwareCapable) {
                emitFinishedAndResetDelayed()
                view.showSensorUpdateDialog()
            } else if (!sensorIsCapable.batteryLevelIsHighEnough) {
                emitFinishedAndResetDelayed()
                view.showBatteryLevelIsLow()
            } else {
                emitFinishedAndResetDelayed()
                view.showSensorIsNotCapableError()
            }
        }
    }

    private fun emitFinishedAndResetDelayed() {
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, true))
        // Single.delay runs on the computation scheduler, so the reset status is emitted off the
        // main thread.
        delayedDisposable =
            Single.just(SensorCheckStatus(false, false, false)).delay(5, TimeUnit.SECONDS)
                .subscribe {
                    checkIsRunningSubject.onNext(it)
                }
    }

    private fun writeSensorRequirements(rxBleConnection: RxBleConnection): Observable<Boolean> {
        // Example: a zone at UTC+02:00 gives offset.totalSeconds 7200, written next to the zone id
        // string.
        val writeAttributes = mapOf(
            LanterenCharacteristics.TIME_ZONE_ID to
                    TimeZoneId(ZoneId.systemDefault().id).bytes
            ,
            LanterenCharacteristics.TIME_ZONE_OFFSET to
                    TimeZoneOffset(ZonedDateTime.now().offset.totalSeconds).bytes

        )

        // Failed writes become false instead of errors, and all emits false if any write failed.
        // For an empty source it would emit true.
        return Observable.fromIterable(writeAttributes.entries)
            .flatMapSingle {
                rxBleConnection.writeCharacteristic(
                    it.key.uuid,
                    it.value
                )
                    .map { true }
                    .onErrorReturn { false }
            }
            .all { it }
            .toObservable()
    }

    private fun writeCharacteristicRequirements(
        rxBleConnection: RxBleConnection,
        vars: List<AlgorithmVariable>,
    ): Observable<Boolean> {

        //writes the algorithm variables to the sensor, so the user does not have to set them

        return Observable.fromIterable(vars)
            .map {
                // Variables whose characteristic has no mapping give null; Optional carries them
                // to the filter because RxJava 2 cannot emit null.
                Optional.ofNullable(getAttributeFromAlgorithmVariable(it))
            }
            .filter { it.isPresent }
            .map { it.get() }
            .flatMapSingle {
                rxBleConnection.writeCharacteristic(
                    it.characteristic.uuid,
                    it.bytes
                )
                    .map { true }
                    .onErrorReturn { false }
            }
            .all { it }
            .toObservable()
    }

    private fun getAttributeFromAlgorithmVariable(algVar: AlgorithmVariable): AbstractReadWriteAttribute? {
        // Example: a Weight variable with value "70.5" becomes Weight(70.5). A value that does not
        // parse throws NumberFormatException inside map, which fails the whole check.
        val characteristic = LanterenCharacteristics.lookup(algVar.charUUID)
        return when (characteristic) {
            AgeFloat.CHARACTERISTIC -> AgeFloat(algVar.variableValue.toDouble())
            Weight.CHARACTERISTIC -> Weight(algVar.variableValue.toDouble())
            Height.CHARACTERISTIC -> Height(algVar.variableValue.toDouble())
            // Sensor location and gender are stored as numeric codes and resolved to enum values
            // through toShort.
            SensorLocation.CHARACTERISTIC -> SensorLocation(EnumSensorLocation.getByValue(algVar.variableValue.toShort()))
            Gender.CHARACTERISTIC -> Gender(EnumGender.getByValue(algVar.variableValue.toShort()))
            else -> null
        }
    }

    /**
     * Checks if the characteristics the algorithm needs can be discovered on the sensor
     */
    private fun checkNecessaryCharacteristicsAreAvailable(rxBleConnection: RxBleConnection): Observable<Boolean> {
        // Services are discovered once per required UUID; a missing characteristic becomes false,
        // and an empty list gives true.
        return Observable.fromIterable(algorithm.characteristics)
            .flatMapSingle { uuid ->
                rxBleConnection.discoverServices()
                    .flatMap { it.getCharacteristic(uuid) }
                    .map { true }
                    .onErrorReturn { false }
            }
            .all { it }
            .toObservable()
    }

    private fun deleteSensorAndAlgorithmConnection(): Boolean {
        val sensor = getSensorForId()
        // Logged at error level even though this is a routine step.
        Timber.e("Delete sensor " + sensor + " and algorithm connection")

        // Returns false without touching the repository when no sensor is linked.
        return if (sensor != null) {
            lanterenSensorRepository.deleteSensorAndAlgorithmConnection(algId, sensor)
        } else {
            false
        }
    }

    private fun persistAlgorithmValues(vars: List<AlgorithmVariable>): Boolean {
        // Deleting first makes the save a full replacement of the algorithm's variables rather
        // than a merge.
        algorithmVariableRepository.deleteVariablesForAlgorithmId(algId)
        return algorithmVariableRepository.saveVariables(vars)
    }

    override fun cancelCheckSensor() {
        // Only the status is reset; no subscription is disposed here.
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, false))
    }

    private fun showCompatibilityError(throwable: Throwable) {
        // Mirrors emitFinishedAndResetDelayed after disposing the chain, but the view message
        // depends on the error type.
        disposable?.dispose()
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, true))
        delayedDisposable =
            Single.just(SensorCheckStatus(false, false, false))
                .delay(5, TimeUnit.SECONDS).subscribe {
                    checkIsRunningSubject.onNext(it)
                }
        view.run {
            when (throwable) {
                is BleDisconnectedException -> {
                    // A dropped BLE link gets its own message; other errors are logged and passed
                    // to the view.
                    showDisconnectMessage()
                }
                else -> {
                    Timber.e(throwable)
                    showException(throwable)
                }
            }
        }
    }
}
