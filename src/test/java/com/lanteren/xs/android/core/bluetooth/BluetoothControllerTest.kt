/*
 * Runs BluetoothController against a StandInSensor, backed by a real StudyDatabaseHelper, the
 * algorithm and sensor repositories, and a Unisens data set in private app storage. Before each
 * test, Koin is started with the algorithm container, the context, a StudyScope and a
 * UnisensWriter scoped to it under the name ExternalUnisensWriter. After the test, Koin is stopped
 * and the helper closed. A fake service contract records rescans and built data points. Together,
 * the tests cover three paths: connecting a sensor and feeding it heart rate until the linked
 * algorithm triggers, a failed time write that ends in a rescan, and stopping all sensors.
 */
package com.lanteren.xs.android.core.bluetooth

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTime
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.apiclient.data.model.DataType
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.bluetooth.controller.BluetoothController
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.HeartRateAlgorithm
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.unisens.Unisens
import org.unisens.ValuesEntry
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.abs

/**
 * A plain Application replaces the app's own application class, which would otherwise start Koin
 * itself; this test starts Koin with its own module instead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothControllerTest {

    private lateinit var helper: StudyDatabaseHelper
    private lateinit var algorithms: AlgorithmRepository
    private lateinit var sensors: LanterenSensorRepository
    private lateinit var unisens: Unisens
    /**
     * The lambda reads algorithms only when the container uses it, so the field can be built
     * before setUp assigns the lateinit repository.
     */
    private val container = AlgorithmContainer { algorithms }
    /**
     * Each data point the controller passes to writeDataToUnisens, in order.
     */
    private val written = mutableListOf<LanterenDataPoint>()
    /**
     * The MAC address of each delayed rescan request, once per call.
     */
    private val rescans = mutableListOf<String>()

    /** The service side: every data point is logged, delayed reconnects are not needed here. */
    private val service = object : BluetoothContract.Service {
        override fun cancelPendingIntentsForSensor(sensorMac: String) {}
        override fun delayedRescanOfSensor(sensorMac: String) { rescans.add(sensorMac) }
        override fun delayedConnectToSensor(sensorMac: String) {}
        override fun delayedForceReconnect(sensorMac: String) {}
        // Adding to a list returns true, so the controller sees every write as successful.
        override fun writeDataToUnisens(dataPoint: LanterenDataPoint.Builder): Boolean = written.add(dataPoint.build())
    }

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        helper = StudyDatabaseHelper(context)
        algorithms = AlgorithmRepository(helper.algorithmDao, helper.algorithmSensorDao)
        sensors = LanterenSensorRepository(helper.lanterenSensorDao, helper.algorithmSensorDao)
        unisens = Unisens(context.getDir("unisens", Context.MODE_PRIVATE).path)
        startKoin {
            modules(module {
                // The container registered here is the same instance the test later asks for
                // algorithms, so trigger receivers attach to what the controller feeds.
                single { container }
                single<Context> { context }
                single { StudyScope() }
                // The writer is scoped to StudyScope and named, so code resolving
                // ExternalUnisensWriter writes into this test's Unisens directory.
                scope<StudyScope> { scoped(named("ExternalUnisensWriter")) { UnisensWriter(unisens) } }
            })
        }
    }

    @After
    fun tearDown() {
        // Koin stops before the helper closes, so no resolved component outlives Koin while still
        // holding the database.
        stopKoin()
        helper.close()
    }

    @Test
    fun theControllerStartsTheSensorAndItsDataMakesTheAlgorithmTrigger() {
        // The algorithm listens to the buffered mean heart-rate characteristic, which is the one
        // the test sends data on below.
        val algorithm = Algorithm(4, HeartRateAlgorithm::class.java.name, "Heart rate", listOf(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid))
        helper.algorithmDao.create(algorithm)
        val sensor = StandInSensor("00:11:22:33:44:55", "LANTEREN Sensor 1", "1.14.2", false, 80)
        // Saving the sensor with the algorithm links the two, which is how the container later
        // finds this algorithm for the sensor's MAC.
        sensors.saveSensor(LanterenSensor(sensor.name, sensor.mac, true, true).apply { firmwareVersion = "1.14.2" }, algorithm)

        val controller = BluetoothController(service, sensor.client(), algorithms, sensors)
        controller.establishBluetoothConnection()

        // Checked, then started: the time is set, measuring and energy saving are switched on.
        val written = sensor.writes.map { it.key }
        assertTrue(written.containsAll(listOf(LanterenCharacteristics.CURRENT_TIME_MS.uuid, LanterenCharacteristics.CURRENT_TIME.uuid,
            LanterenCharacteristics.MEASUREMENT_ENABLED.uuid, LanterenCharacteristics.SAVE_ENERGY.uuid)))
        val sensorTime = CurrentTime(sensor.value(LanterenCharacteristics.CURRENT_TIME.uuid)).currentTime.time
        // The time written to the sensor must be within 2 seconds of the test's clock.
        assertTrue(abs(System.currentTimeMillis() - sensorTime) < 2000)
        // A first byte of 1 in the stored value shows that measuring was switched on.
        assertEquals(1, sensor.value(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)[0].toInt())
        // The observable emits a map with one state stream per sensor; single() also checks that
        // exactly one sensor is tracked.
        val state = controller.getConnectionStateObservable().blockingFirst().values.single().blockingFirst()
        assertTrue(state is ConnectionStateModel.ConnectedState)
        val status = unisens.getEntry("sensor_1_measurementStatus") as ValuesEntry
        // One sample is read from the sensor's measurement-status entry, which the controller
        // wrote to the Unisens data set.
        assertEquals(9.toShort(), (status.read(1).single().data as ShortArray)[0])

        // Two minutes of heart rate in one indication reach the study's algorithm and the log.
        val triggers = mutableListOf<String>()
        container.getAlgorithms(sensors.getSensorByMacAddress(sensor.mac)!!)!!.single()
            .registerTriggerReceiver(TriggerReceiver { namespace, name -> triggers.add("$namespace $name") })
        // Rounds the clock down to a whole minute: for example, 125000 ms becomes 120000 ms.
        val start = System.currentTimeMillis() / 60_000 * 60_000
        // Two one-minute values, 120.0 at the start and 160.0 one minute later, arrive in a single
        // indication.
        sensor.send(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid, LanterenCharacteristics.HR_MEAN_BUFFERED.encode(listOf(
            HrMeanData(0, start, 60, 120.0), HrMeanData(0, start + 60_000, 60, 160.0))))

        // Only the 160 value triggers, reported as namespace HR with name bpm:160.0; the 120 value
        // fires nothing.
        assertEquals(listOf("HR bpm:160.0"), triggers)
        // Both values are still logged as heart-rate data points, whether or not they trigger.
        assertEquals(listOf(DataType.HEART_RATE, DataType.HEART_RATE), this.written.map { it.dataType })
    }

    @Test
    fun aFailedTimeWriteEndsTheConnectionAndTheSensorIsLookedForAgain() {
        val algorithm = Algorithm(4, HeartRateAlgorithm::class.java.name, "Heart rate", listOf(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid))
        helper.algorithmDao.create(algorithm)
        val sensor = StandInSensor("00:11:22:33:44:55", "LANTEREN Sensor 1", "1.14.2", false, 80)
        sensors.saveSensor(LanterenSensor(sensor.name, sensor.mac, true, true).apply { firmwareVersion = "1.14.2" }, algorithm)
        sensor.failWrites(LanterenCharacteristics.CURRENT_TIME_MS.uuid)

        val controller = BluetoothController(service, sensor.client(), algorithms, sensors)
        controller.establishBluetoothConnection()

        val state = controller.getConnectionStateObservable().blockingFirst().values.single().blockingFirst()
        assertTrue(state is ConnectionStateModel.DisconnectedState)
        // The failed connection asks for exactly one delayed rescan of this sensor.
        assertEquals(listOf(sensor.mac), rescans)
    }

    @Test
    fun stoppingTheSensorsSwitchesMeasuringOffAndTheSensorIsNoLongerConnected() {
        val algorithm = Algorithm(4, HeartRateAlgorithm::class.java.name, "Heart rate", listOf(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid))
        helper.algorithmDao.create(algorithm)
        val sensor = StandInSensor("00:11:22:33:44:55", "LANTEREN Sensor 1", "1.14.2", false, 80)
        sensors.saveSensor(LanterenSensor(sensor.name, sensor.mac, true, true).apply { firmwareVersion = "1.14.2" }, algorithm)
        val controller = BluetoothController(service, sensor.client(), algorithms, sensors)
        controller.establishBluetoothConnection()

        // Stopping runs on a sensor that the connection above has already started.
        controller.stopAllSensors()

        // Measuring is switched back off on the sensor itself: the stored first byte is now 0.
        assertEquals(0, sensor.value(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)[0].toInt())
        // No sensor is left marked as connectable in the database.
        assertTrue(sensors.queryForAllConnectable().isEmpty())
        // The state map no longer holds an entry for the sensor.
        assertTrue(controller.getConnectionStateObservable().blockingFirst().isEmpty())
    }
}
