package com.lanteren.xs.android.core.bluetooth

import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData
import com.lanteren.xs.android.StandInStudy
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.ControlServiceActivity
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.sampling.FlowManager
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.services.SamplingService
import com.lanteren.xs.android.core.ui.expandableview.MaterialExpandableView
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.ActivityInactivityAlgorithm
import com.polidea.rxandroidble2.RxBleClient
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A coupled study with a sensor, run as a participant runs it: Start on the control screen starts the Bluetooth
 * service, which connects the sensor; its heart rate lands in the Unisens log and reaches the study's algorithm, whose
 * participant parameter makes it fire its flow node, and another algorithm, which writes a study variable; the home
 * screen shows the sensor; Pause stops the service; after a Pause during which the sensor still sends, Start again
 * and the algorithm fires the new flow's node.
 */
@RunWith(RobolectricTestRunner::class)
class SensorStudyTest {

    @get:Rule
    val study = StandInStudy()

    private fun await(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + Duration.ofSeconds(60).toMillis()
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return condition()
    }

    @Test
    fun startingSamplingConnectsTheSensorWhoseHeartRateFiresTheAlgorithmsNode() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        // The example study with its heart-rate algorithm on the notification trigger (node 1, which leads to the
        // increment of SamplingDay) and its threshold parameter (the algorithm's default is 150) given as 120, and a
        // second algorithm on the same sensor, which writes the study's variable activity_inactivity.
        val studyFile = File(study.root, "study.xml")
        studyFile.writeText(studyFile.readText().replace("flowNodeId=\"4\"", "flowNodeId=\"1\"").replace("\"threshold\"", "\"heartRateThreshold\"")
            .replace("</algorithms>", """<algorithm flowNodeId="9" class="${ActivityInactivityAlgorithm::class.java.name}" displayName="Activity">
                <characteristic uuid="${LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED.uuid}"/>
                <sensor name="Example sensor" mac="00:11:22:33:44:55"/></algorithm></algorithms>"""))
        study.couple(app)
        val sensor = StandInSensor("00:11:22:33:44:55", "Example sensor", "1.14.2", false, 80)
        loadKoinModules(module { single<RxBleClient> { sensor.client() } })
        // Consent given, its check of the study's sensor passed (which stores the firmware), permissions granted.
        getFromDatabaseScope(InformedConsentRepository::class.java).setInformedConsent(true)
        val sensors = LanterenSensorRepository()
        sensors.updateSensor(sensors.getSensorByMacAddress(sensor.mac)!!.apply { firmwareVersion = "1.14.2" })
        FlowManager(app, app.dbHelper).parsePermissions()
        shadowOf(app).grantPermissions(*PreferenceManager.getDefaultSharedPreferences(app).getString("permissions", "")!!.split(";").toTypedArray())

        val control = Robolectric.buildActivity(ControlServiceActivity::class.java).setup().get()
        control.findViewById<View>(R.id.home_btn_startpause).performClick()
        assertTrue(await { app.isSamplingRunning && !ShadowDialog.getLatestDialog().isShowing })
        // Android runs the services sampling started, in that order; the flow's sensor node binds the Bluetooth one.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        val bluetoothStart = started.single { it.component!!.className == BluetoothService::class.java.name }
        val bluetooth = Robolectric.buildService(BluetoothService::class.java, bluetoothStart).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), bluetooth.get().onBind(bluetoothStart))
        val sampling = Robolectric.buildService(SamplingService::class.java, started.single { it.component!!.className == SamplingService::class.java.name })
            .create().startCommand(0, 1)
        bluetooth.startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, sensor.value(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)[0].toInt())

        // Two minutes of heart rate: 140 is above the participant's 120 (not above the default 150), 100 is not.
        val minute = System.currentTimeMillis() / 60_000 * 60_000
        sensor.send(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid, LanterenCharacteristics.HR_MEAN_BUFFERED.encode(listOf(
            HrMeanData(0, minute, 60, 140.0), HrMeanData(0, minute + 60_000, 60, 100.0))))
        val log = File(app.getExternalFilesDir(""), "unisens_42_7/example_sensor_heart_rate.csv")
        assertEquals(listOf("140.0", "100.0"), log.readLines().map { it.substringAfter(';') })
        // The trigger fires node 1, then the condition sets it: two rising edges, each increments SamplingDay.
        assertEquals("2", Variables.getInstance()["SamplingDay"]!!.value)
        sensor.send(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED.uuid,
            LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED.encode(listOf(MovementAccelerationData(0, minute, 60, 0.5))))
        assertEquals("none", Variables.getInstance()["activity_inactivity"]!!.value)

        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val card = home.findViewById<ViewGroup>(R.id.ui_container).findViewWithTag<MaterialExpandableView<*, *, *>>("Example sensor")
        assertEquals("80 %", card.findViewById<TextView>(R.id.status).text.toString())
        assertEquals(3, card.itemCount) // the two values and the time of the last message; the battery is in the header

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // taps within a second count once
        control.findViewById<View>(R.id.home_btn_startpause).performClick()
        assertTrue(await { !app.isSamplingRunning })
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.component!!.className == BluetoothService::class.java.name })

        // Android ends the stopped flow while the sensor still sends: its value makes the algorithm anew, with no flow.
        sampling.destroy()
        sensor.send(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid, LanterenCharacteristics.HR_MEAN_BUFFERED.encode(listOf(HrMeanData(0, minute + 120_000, 60, 100.0))))
        val samplingDay = Variables.getInstance()["SamplingDay"]!!.value.toInt()
        // Start again: the new flow's node 1 gets that algorithm's trigger, so 165 fires it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        control.findViewById<View>(R.id.home_btn_startpause).performClick()
        assertTrue(await { app.isSamplingRunning && !ShadowDialog.getLatestDialog().isShowing })
        Robolectric.buildService(SamplingService::class.java, generateSequence { shadowOf(app).nextStartedService }
            .last { it.component!!.className == SamplingService::class.java.name }).create().startCommand(0, 1)
        sensor.send(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid, LanterenCharacteristics.HR_MEAN_BUFFERED.encode(listOf(HrMeanData(0, minute + 180_000, 60, 165.0))))
        assertTrue(Variables.getInstance()["SamplingDay"]!!.value.toInt() > samplingDay)
    }
}
