/*
 * Runs the Bluetooth service under Robolectric against a StandInSensor, whose RxBleClient is the
 * one Koin hands out. setUp registers the Koin definitions and stores an algorithm and a coupled
 * sensor linked to it. It then creates and starts the service and routes bindService for its
 * component to that instance's binder. Each test wraps flow nodes with node(), which records every
 * state they report, and then disconnects the sensor or lets an action write to it. The test
 * checks the recorded states and the sensor's stored values, and tearDown stops Koin and closes
 * the helper so the next setUp can start Koin again.
 */
package com.lanteren.xs.android.core.bluetooth

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.utils.Config
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import com.lanteren.xs.android.stdlib.sampling.actions.WriteTimeToSensorAction
import com.lanteren.xs.android.stdlib.sampling.conditions.LanterenSensorBatteryLowCondition
import com.lanteren.xs.android.stdlib.sampling.conditions.LanterenSensorDisconnectedCondition
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.HeartRateAlgorithm
import com.polidea.rxandroidble2.RxBleClient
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import org.unisens.Unisens
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(application = Application::class)
class BluetoothServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Measurement is off and the battery level is 25; the first test expects the battery-low
     * condition to report true for this level as soon as it is activated.
     */
    private val sensor = StandInSensor("00:11:22:33:44:55", "LANTEREN Sensor 1", "1.14.2", false, 25)
    /**
     * Created in each setUp and closed in tearDown, so every test works on a helper made for it.
     */
    private lateinit var helper: StudyDatabaseHelper

    /** A coupled sensor and the Bluetooth service started as the app starts it, bound as the flow nodes bind it. */
    @Before
    fun setUp() {
        helper = StudyDatabaseHelper(context)
        // Target of the Unisens writer registered below: a private app directory named unisens.
        val unisens = Unisens(context.getDir("unisens", Context.MODE_PRIVATE).path)
        // Koin is filled before the service is built at the end of setUp. Its single definitions
        // give one instance each, so every RxBleClient taken from Koin is this sensor's client.
        startKoin {
            modules(module {
                single { Config() }
                single<Context> { context }
                single<RxBleClient> { sensor.client() }
                single { AlgorithmContainer() }
                single { DatabaseScope() }
                scope<DatabaseScope> { scoped { helper } }
                single { StudyScope() }
                scope<StudyScope> { scoped(named("ExternalUnisensWriter")) { UnisensWriter(unisens) } }
            })
        }
        val algorithm = Algorithm(4, HeartRateAlgorithm::class.java.name, "Heart rate", listOf(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid))
        // The algorithm is stored before the sensor because saveSensor links the sensor to it.
        helper.algorithmDao.create(algorithm)
        // Saved under the same name, MAC and firmware that the StandInSensor reports, linked to
        // the algorithm just stored.
        LanterenSensorRepository(helper.lanterenSensorDao, helper.algorithmSensorDao)
            .saveSensor(LanterenSensor(sensor.name, sensor.mac, true, true).apply { firmwareVersion = "1.14.2" }, algorithm)
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1, as the system runs a started service.
        val service = Robolectric.buildService(BluetoothService::class.java).create().startCommand(0, 1).get()
        // From here on, a bindService for BluetoothService's component connects to this instance's
        // binder, which is how the flow nodes reach it.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, BluetoothService::class.java),
            service.onBind(Intent(context, BluetoothService::class.java)))
    }

    @After
    fun tearDown() {
        // Koin refuses a second startKoin while one is running, so it is stopped after every test.
        stopKoin()
        helper.close()
    }

    /**
     * Gives the node the application context and a listener that appends each reported state in
     * order, so a test can assert the whole sequence of edges.
     */
    private fun <T : FlowNode> node(n: T): Pair<T, MutableList<Boolean>> {
        val states = mutableListOf<Boolean>()
        n.setContext(context)
        n.setOnStateChangedListener { _, state, _ -> states.add(state) }
        return n to states
    }

    @Test
    fun theSensorConditionsFollowALowBatteryAndADisconnect() {
        val (batteryLow, batteryStates) = node(LanterenSensorBatteryLowCondition())
        val (disconnected, disconnectedStates) = node(LanterenSensorDisconnectedCondition().apply { triggerTime = 0 })
        batteryLow.activateCondition()
        disconnected.activateCondition()
        // Runs the work that activation posted to the main looper, so the conditions' first
        // reports arrive before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), batteryStates)

        // Ends the open connection with a disconnect error; the conditions learn of it
        // asynchronously.
        sensor.disconnect()
        // Polls up to 100 times with 10 ms sleeps, about one second, without idling the main
        // looper, until the disconnected condition has reported true.
        for (i in 0 until 100) {
            if (disconnectedStates.contains(true)) break
            Thread.sleep(10)
        }
        // The battery-low condition must have risen and then fallen once the connection ended.
        assertEquals(listOf(true, false), batteryStates)
        // distinct() lets the disconnected condition report true more than once, but any false
        // fails the check.
        assertEquals(listOf(true), disconnectedStates.distinct())
        assertTrue(disconnected.conditionReason.contains("was disconnected"))
    }

    @Test
    fun theDisconnectedConditionStaysWhileASecondSensorIsStillDisconnected() {
        // A second coupled sensor with its own name and MAC, linked to the algorithm setUp stored,
        // which is the only one in the table.
        LanterenSensorRepository(helper.lanterenSensorDao, helper.algorithmSensorDao)
            .saveSensor(LanterenSensor("LANTEREN Sensor 2", "00:11:22:33:44:66", true, true).apply { firmwareVersion = "1.14.2" }, helper.algorithmDao.queryForAll()[0])
        // A new service is started after the second sensor is saved, and its binder replaces the
        // one bound in setUp.
        val service = Robolectric.buildService(BluetoothService::class.java).create().startCommand(0, 1).get()
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, BluetoothService::class.java),
            service.onBind(Intent(context, BluetoothService::class.java)))
        val (disconnected, states) = node(LanterenSensorDisconnectedCondition().apply { triggerTime = 0 })
        disconnected.activateCondition()
        shadowOf(Looper.getMainLooper()).idle()

        sensor.disconnect() // both sensors reach the stand-in's one device, so both disconnect
        for (i in 0 until 100) {
            if (states.contains(true)) break
            Thread.sleep(10)
        }
        // Only the first sensor's MAC is asked to connect again, through the service's command
        // extras with start id 2; the other sensor stays disconnected.
        service.onStartCommand(Intent().putExtra(BluetoothService.EXTRA_COMMAND, BluetoothService.COMMAND_CONNECT)
            .putExtra(BluetoothService.EXTRA_MAC, sensor.mac), 0, 2)
        // Checked right after the command: the condition still holds its single true and has not
        // reported false.
        assertEquals(listOf(true), states)
    }

    @Test
    fun writingTheTimeReachesTheSensor() {
        val (action, states) = node(WriteTimeToSensorAction())
        // The action acts as its own source here; a true state is what starts the write.
        action.onSourceStateChanged(action, true)
        shadowOf(Looper.getMainLooper()).idle()

        // Decodes the bytes last written to the current-time-in-milliseconds characteristic and
        // requires them to lie within two seconds of now.
        val time = CurrentTimeMs(sensor.value(LanterenCharacteristics.CURRENT_TIME_MS.uuid)).currentTimeMs.time
        assertTrue(abs(System.currentTimeMillis() - time) < 2000)
        // Counts only the write log's entries for that characteristic; exactly two are expected.
        assertEquals(2, sensor.writes.count { it.key == LanterenCharacteristics.CURRENT_TIME_MS.uuid })
        // The action must have reported true at least once.
        assertTrue(states.contains(true))
    }
}
