/*
 * Runs the example study's flow through SamplingService inside the real lanterenXS application.
 * setUp loads example-study.xml into the study database, empties the Unisens directory the study
 * writes to, couples and prepares the app, and answers the Bluetooth binding with a real binder.
 * Tests may add their own nodes and connections to the database before the service starts. Each
 * test starts the service with the command start and drives the flow through EventBus events,
 * scans from the bound BeaconService or intents to a node. It then reads the variable table and
 * the CSV entries, which are named after each node's class and id. After the service is destroyed,
 * further events must change nothing.
 */
package com.lanteren.xs.android.core.services

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.database.model.DBFlowNode
import com.lanteren.xs.android.core.database.model.FlowNodeConnection
import com.lanteren.xs.android.core.database.model.FlowNodeProperty
import androidx.preference.PreferenceManager
import com.lanteren.xs.android.core.sampling.FlowManager
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers
import com.lanteren.xs.android.core.gamification.events.ChangeGamificationScoreEvent
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogGamificationScore
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationEvent
import com.lanteren.xs.android.stdlib.sampling.triggers.BeaconTrigger
import org.altbeacon.beacon.Beacon
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent

/** The example study's flow as the app runs it (application lanterenXS, its Koin and configuration). */
@RunWith(RobolectricTestRunner::class)
class SamplingServiceTest {
    private val context = ApplicationProvider.getApplicationContext<lanterenXS>()
    private lateinit var helper: StudyDatabaseHelper
    private lateinit var unisensDir: File

    @Before
    fun setUp() {
        // The helper comes from the database scope of the running app, so the service and the test
        // read and write one database.
        helper = getFromDatabaseScope(StudyDatabaseHelper::class.java)
        val studyFile = File(context.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { input -> studyFile.outputStream().use { input.copyTo(it) } }
        XML2DatabasePopulator().Populate(context, studyFile.path, helper)
        // Deleting the directory first means the CSVs contain only this test's samples.
        unisensDir = File(context.getExternalFilesDir(""), "unisens_42_7")
        unisensDir.deleteRecursively()
        // A phone runs its study once coupled and prepared, which opens the study scope that the Unisens log is in
        // and sets the study's settings (the example's UnisensLogging among them).
        context.couple()
        context.prepare()
        // The example's sensor node binds the Bluetooth service, which is not started here.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, BluetoothService::class.java),
            Robolectric.buildService(BluetoothService::class.java).get().onBind(Intent()))
    }

    @After
    fun tearDown() {
        // lanterenXS started Koin for this test; the scopes are closed while their Koin scopes are still open.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
        com.lanteren.xs.android.core.sampling.variables.Variables.getInstance().clear()
    }

    /**
     * Keeps the text after the first ';' on each CSV line, so a line x;1 becomes 1.
     */
    private fun samples(entry: String) = File(unisensDir, "$entry.csv").readLines().map { it.substringAfter(';') }

    @Test
    fun theExampleFlowRunsFromTheNotificationTriggerThroughTheConditionToTheVariable() {
        // create() and then startCommand run onCreate and the start command, which starts the
        // flow.
        val service = Robolectric.buildService(SamplingService::class.java,
            Intent(context, SamplingService::class.java).putExtra("command", "start")).create().startCommand(0, 1)

        // A notification of a filtered package fires the trigger; another package does not.
        EventBus.getDefault().post(NotificationEvent("com.example.messenger.chat", 12))
        // This package fails the trigger's filter, so each CSV below still holds one pulse.
        EventBus.getDefault().post(NotificationEvent("com.other.app", 3))

        // One row, SamplingDay=1, shows that the accepted notification changed the variable once
        // and the rejected one did not change it.
        assertEquals("SamplingDay=1", helper.variableDao.queryForAll().single().toString())
        // The values 1 then 0 mean one logged pulse; the condition and the action show the same
        // for their nodes.
        assertEquals(listOf("1", "0"), samples("NotificationTrigger_1"))
        assertEquals(listOf("1", "0"), samples("LogicAndCondition_5"))
        assertEquals(listOf("1", "0"), samples("ChangeVariableAction_6"))
        // The entry is also declared in unisens.xml, not only written as a CSV.
        assertTrue(File(unisensDir, "unisens.xml").readText().contains("id=\"ChangeVariableAction_6\""))

        // Stopping the service stops the flow: the trigger no longer listens.
        service.destroy()
        // This event is posted after destroy, and the variable keeps its value.
        EventBus.getDefault().post(NotificationEvent("com.example.messenger.chat", 12))
        assertEquals("SamplingDay=1", helper.variableDao.queryForAll().single().toString())
    }

    @Test
    fun anIntentToANodeIsHandedToIt() {
        // Node 7 is in the database before the start, so the flow builds it with the others; its
        // connection feeds ChangeVariableAction 6.
        helper.flowNodeDao.create(DBFlowNode(7, SubjectTriggerButton::class.java.name))
        helper.flowNodeConnectionDao.create(FlowNodeConnection(7, 6))
        val service = Robolectric.buildService(SamplingService::class.java,
            Intent(context, SamplingService::class.java).putExtra("command", "start")).create().startCommand(0, 1).get()

        // The button is offered while the flow runs; its click marks it and sends an intent to its node.
        SubjectTriggers.getInstance()[7]!!.setWasClicked(true)
        // The destination extra sends the intent to node 7, which passes a pulse to node 6; start
        // id 2 follows the first start.
        service.onStartCommand(Intent(context, SamplingService::class.java).putExtra("destination", 7), 0, 2)

        assertEquals("SamplingDay=1", helper.variableDao.queryForAll().single().toString())
        // onDestroy is called on the service itself because this test kept the service, not its
        // controller.
        service.onDestroy()
        // Once the flow stops, the offered buttons are removed.
        assertTrue(SubjectTriggers.getInstance().isEmpty())
    }

    @Test
    fun aRootLogGamificationScoreStopsListeningWhenSamplingStops() {
        // Node 7 has no incoming connection, so it is a root of the flow.
        helper.flowNodeDao.create(DBFlowNode(7, LogGamificationScore::class.java.name))
        val service = Robolectric.buildService(SamplingService::class.java,
            Intent(context, SamplingService::class.java).putExtra("command", "start")).create().startCommand(0, 1)
        // Once the flow runs, a subscriber for score changes is registered with EventBus.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(ChangeGamificationScoreEvent::class.java))

        service.destroy()
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(ChangeGamificationScoreEvent::class.java))
    }

    @Test
    fun aBeaconWithTheStudysUuidFiresTheBeaconTriggerUntilSamplingStops() {
        helper.flowNodeDao.create(DBFlowNode(8, BeaconTrigger::class.java.name))
        // The two UUIDs are in upper case and separated by a comma and a space, while the scans
        // below use lower case.
        helper.flowNodePropertyDao.create(FlowNodeProperty(8, "uuid", "11111111-0000-0000-0000-000000000001, 2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6"))
        val beacons = Robolectric.buildService(BeaconService::class.java).create().get()
        // The service's bind to BeaconService is answered with this instance's binder, so scans
        // given to it reach the trigger.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(Intent(context, BeaconService::class.java),
            ComponentName(context, BeaconService::class.java), beacons.onBind(null))
        val service = Robolectric.buildService(SamplingService::class.java,
            Intent(context, SamplingService::class.java).putExtra("command", "start")).create().startCommand(0, 1)
        fun scan(id1: String) {
            // Each scan delivers one iBeacon with the given first id and fixed second and third
            // ids.
            beacons.onBeacons(listOf(Beacon.Builder().setParserIdentifier("ibeacon").setId1(id1).setId2("1").setId3("2").build()))
            shadowOf(Looper.getMainLooper()).idle()
        }

        scan("22222222-cf6d-4a0f-adf2-f4911ba9ffa6")
        // A first id matching neither listed UUID logs nothing, so the CSV is never created.
        assertFalse(File(unisensDir, "BeaconTrigger_8.csv").exists())
        scan("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
        // The second listed UUID matches despite the different case and gives one pulse.
        assertEquals(listOf("1", "0"), samples("BeaconTrigger_8"))

        service.destroy()
        scan("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
        // After destroy, the same beacon adds no rows.
        assertEquals(listOf("1", "0"), samples("BeaconTrigger_8"))
    }

    @Test
    fun theFlowManagerStoresThePermissionsTheStudysNodesDeclare() {
        FlowManager(context, helper).parsePermissions()
        // Five permissions joined by ';' in the order stored; RemoteControlReceiverTest and
        // GcmIntentServiceTest split this same preference to grant them.
        assertEquals("com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS;android.permission.VIBRATE;android.permission.WAKE_LOCK;" +
            "android.permission.ACCESS_NETWORK_STATE;android.permission.INTERNET",
            PreferenceManager.getDefaultSharedPreferences(context).getString("permissions", null))
    }
}
