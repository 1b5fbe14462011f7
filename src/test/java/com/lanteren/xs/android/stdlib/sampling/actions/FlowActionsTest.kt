/*
 * Runs the example study's flow inside SamplingService under Robolectric, from a trigger through
 * alarm, form and upload nodes. Before each test the study is loaded into the database-scoped
 * StudyDatabaseHelper, and binding to BluetoothService is served by a built instance. After each
 * test the service is destroyed, the database and study Koin modules are unloaded, Koin is stopped
 * and the Variables singleton is cleared. startFlow starts the service with the "start" command,
 * and posting a NotificationEvent on EventBus rings the alarm of node 2. Intents carrying a
 * "destination" extra are handed to onStartCommand by hand, and uploads are read back as the
 * unique WorkManager work named "Upload".
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.AlarmActivity
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.database.model.DBFlowNode
import com.lanteren.xs.android.core.database.model.FlowNodeConnection
import com.lanteren.xs.android.core.database.model.FlowNodeProperty
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.sampling.alarm.Alarms
import com.lanteren.xs.android.core.sampling.form.Forms
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.services.SamplingService
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationEvent
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example study's flow in the app (NotificationTrigger 1 -> AlarmAction 2 -> UploadAction 3), and a FormAction
 * added to it, run by SamplingService.
 */
@RunWith(RobolectricTestRunner::class)
class FlowActionsTest {
    private val app = ApplicationProvider.getApplicationContext<lanterenXS>()
    private lateinit var helper: StudyDatabaseHelper
    private lateinit var service: SamplingService

    @Before
    fun loadStudy() {
        helper = getFromDatabaseScope(StudyDatabaseHelper::class.java)
        val studyFile = File(app.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { input -> studyFile.outputStream().use { input.copyTo(it) } }
        XML2DatabasePopulator().Populate(app, studyFile.path, helper)
        // Binding to BluetoothService by component name returns the binder of an instance built
        // here, so the flow can bind it without that service being started.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java),
            Robolectric.buildService(BluetoothService::class.java).get().onBind(Intent()))
    }

    @After
    fun stop() {
        // Every test reaches startFlow, so the lateinit service is set by the time this runs.
        service.onDestroy()
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
        // Variables is a process-wide singleton, so it is cleared here to keep one test's values
        // out of the next.
        Variables.getInstance().clear()
    }

    private fun startFlow() {
        // The start intent is delivered with start ID 1; later deliveries pass their own IDs.
        service = Robolectric.buildService(SamplingService::class.java,
            Intent(app, SamplingService::class.java).putExtra("command", "start")).create().startCommand(0, 1).get()
    }

    /** Hands the intents that were sent to flow nodes to the service, as Android would. */
    private fun deliverStartedServices() {
        // Drains the queue of started services; intents without a destination extra are taken off
        // and dropped.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.hasExtra("destination")) service.onStartCommand(intent, 0, 2)
        }
    }

    private fun uploads() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Upload").get()

    private fun ringTheAlarm(): AlarmAction {
        startFlow()
        EventBus.getDefault().post(NotificationEvent("com.example.messenger.chat", 12))
        // The alarm of node 2 is looked up in Alarms, and !! fails the test if posting the event
        // did not ring it.
        return Alarms.getInstance()[2]!!
    }

    /** Pops the started activities up to the first one of the given class. */
    private fun nextStarted(activity: Class<*>): Intent {
        while (true) {
            // !! fails the test if the queue runs out before an activity of the given class is
            // found.
            val intent = shadowOf(app).nextStartedActivity!!
            if (intent.component?.className == activity.name) return intent
        }
    }

    /**
     * Only cards whose buttonName text is the alarm's title count, so other cards on the home
     * screen are ignored.
     */
    private fun alarmCards(cards: ViewGroup) = (0 until cards.childCount).map { cards.getChildAt(it) }
        .filter { it.findViewById<TextView>(R.id.buttonName)?.text?.toString() == "Time for the mood questionnaire" }

    @Test
    fun anAlarmRingsShowsItsCardAndTakingItThereRunsTheUpload() {
        ringTheAlarm()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification's ID is the node's ID, 2.
        assertEquals("Time for the mood questionnaire", shadowOf(notifications.getNotification(2)).contentTitle)
        // Nothing has been uploaded before the alarm is taken.
        assertTrue(uploads().isEmpty())

        // The home screen of a coupled, prepared study shows the alarm's card.
        app.couple()
        app.prepare()
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        val cards = home.findViewById<ViewGroup>(R.id.ui_container)
        val alarmCard = alarmCards(cards).single()

        // "Start" on the card goes to the home screen with the alarm's status, which opens AlarmActivity; it answers the node.
        alarmCard.findViewById<View>(R.id.taken).performClick()
        // The home screen is built with the intent the click started, so it can pass the alarm's
        // status on and start AlarmActivity.
        Robolectric.buildActivity(HomeScreenActivity::class.java, nextStarted(HomeScreenActivity::class.java)).setup()
        val screen = Robolectric.buildActivity(AlarmActivity::class.java, nextStarted(AlarmActivity::class.java)).setup()
        // The alarm screen finishes at once after answering.
        assertTrue(screen.get().isFinishing)
        // Its answer is sent as a started service, so it reaches node 2 only through this
        // delivery.
        deliverStartedServices()

        // Taking the alarm empties Alarms, cancels notification 2, removes the card from the home
        // screen still on screen and enqueues exactly one upload.
        assertTrue(Alarms.getInstance().isEmpty())
        assertNull(notifications.getNotification(2))
        assertTrue(alarmCards(cards).isEmpty())
        assertEquals(1, uploads().size)
    }

    @Test
    fun aDismissedAlarmIsWrittenAsAMissingResultAndUploadsNothing() {
        val alarm = ringTheAlarm()
        // The PendingIntent's saved intent is delivered just as the platform would deliver it when
        // the notification is dismissed.
        service.onStartCommand(shadowOf(alarm.sendNotification(AlarmAction.AlarmStatus.ALARM_DISMISSED, 0)).savedIntent, 0, 2)

        assertTrue(Alarms.getInstance().isEmpty())
        assertTrue(uploads().isEmpty())
        // The dismissal is stored as a form instance with jrFormId "missing", marked complete,
        // whose XML names the reason and a trigger count of 1.
        app.contentResolver.query(InstanceColumns.CONTENT_URI, null, "jrFormId=?", arrayOf("missing"), null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Dismissed", it.getString(it.getColumnIndexOrThrow(InstanceColumns.DISPLAY_NAME)))
            assertEquals("complete", it.getString(it.getColumnIndexOrThrow(InstanceColumns.STATUS)))
            val xml = File(it.getString(it.getColumnIndexOrThrow(InstanceColumns.INSTANCE_FILE_PATH))).readText()
            assertTrue(xml, xml.contains("<reason>Dismissed</reason>") && xml.contains("<TriggerCounter>1</TriggerCounter>"))
        }
    }

    @Test
    fun aFormActionOpensItsFormAndItsCompletionGoesOnToTheSinks() {
        val formUri = Uri.withAppendedPath(FormsColumns.CONTENT_URI, "1")
        // Form 1 gets a URI under the forms provider, which the opening intent is later expected
        // to carry.
        helper.formDao.update(helper.formDao.queryForId(1).apply { uri = formUri.toString() })
        // Node 8 is a FormAction for form 1 with timeout property 10, connected to node 6; these
        // rows exist before startFlow so the flow is built with them.
        helper.flowNodeDao.create(DBFlowNode(8, FormAction::class.java.name))
        helper.flowNodePropertyDao.create(FlowNodeProperty(8, "form", "1"))
        helper.flowNodePropertyDao.create(FlowNodeProperty(8, "timeout", "10"))
        helper.flowNodeConnectionDao.create(FlowNodeConnection(8, 6))
        startFlow()

        // Starting the flow opens the form at once in FormEntryActivity, with ACTION_EDIT, the
        // form's URI and the node's ID under "ID".
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(FormEntryActivity::class.java.name, opened.component!!.className)
        assertEquals(Intent.ACTION_EDIT, opened.action)
        assertEquals(formUri, opened.data)
        assertEquals(8, opened.getIntExtra("ID", -1))
        assertEquals("How are you?", Forms.getInstance()[8]!!.name)

        // A screen with a pausable item pauses the timeout, the next one starts it again; when it runs out the form
        // comes back with its timeout dialog.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // A timeout alarm is recognised by destination 8 in the intent its PendingIntent carries.
        fun timeouts() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getIntExtra("destination", -1) == 8 }
        assertEquals(1, timeouts().size)
        // A paused timeout cancels its alarm; the false that follows schedules one again, which
        // the next line relies on.
        service.onStartCommand(app.getIntentToFlowNode(app, 8).putExtra("timeoutPaused", true), 0, 2)
        assertTrue(timeouts().isEmpty())
        service.onStartCommand(app.getIntentToFlowNode(app, 8).putExtra("timeoutPaused", false), 0, 3)
        // Delivering the alarm's own intent acts as the timeout running out.
        service.onStartCommand(shadowOf(timeouts().single().operation).savedIntent, 0, 4)
        assertTrue(nextStarted(FormEntryActivity::class.java).getBooleanExtra("timeout", false))

        // The form screen reports the saved, completed form to its node.
        service.onStartCommand(app.getIntentToFlowNode(app, 8).putExtra("surveyComplete", true).putExtra("userInteraction", false), 0, 2)
        // A completed form is removed from Forms.
        assertTrue(Forms.getInstance().isEmpty())
        // After completion the only variable in the database is SamplingDay=1.
        assertEquals("SamplingDay=1", helper.variableDao.queryForAll().single().toString())
    }

    @Test
    fun aNewAlarmThatMayBeDelayedAndDismissedShowsBothButtonsAgain() {
        startFlow()
        // Builds the intent AlarmActivity reads, with title, delay, dismissable flag and node ID
        // packed in a bundle under KEY_NOTIFICATION_BUNDLE.
        fun alarm(delay: Long, dismissable: Boolean) = Intent(app, AlarmActivity::class.java)
            .putExtra(AlarmAction.KEY_NOTIFICATION_BUNDLE, Bundle().apply {
                putString(AlarmAction.KEY_TITLE, "Time for the mood questionnaire")
                putLong(AlarmAction.KEY_DELAY, delay)
                putBoolean(AlarmAction.KEY_DISMISSABLE, dismissable)
                putInt(AlarmAction.KEY_ID, 2)
            })
        // The first intent offers neither delay nor dismissal.
        val screen = Robolectric.buildActivity(AlarmActivity::class.java, alarm(0, false)).setup()

        // A second intent with a delay one hour ahead and dismissable true must make both buttons
        // visible, so the screen has to take its state from the new intent.
        screen.newIntent(alarm(System.currentTimeMillis() + 60 * 60 * 1000, true))
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.btn_delay).visibility)
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.btn_dismiss).visibility)
    }
}
