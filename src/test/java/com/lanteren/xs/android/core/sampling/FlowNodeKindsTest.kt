/*
 * Tests single stdlib flow node kinds by wiring them together in code instead of loading a study.
 * Each test creates its nodes through node(), links them with connectOutputTo, and drives them by
 * setting a source's state or by calling the node's own hooks. statesOf records what a downstream
 * listener would see. setUp starts Koin through SamplingKoin with a fresh StudyDatabaseHelper,
 * because the plain Application configured here sets nothing up; tearDown stops Koin before it
 * closes the helper. SamplingKoin also clears the Variables singleton on start and stop, so values
 * read from it come only from the current test.
 */
package com.lanteren.xs.android.core.sampling

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.stdlib.sampling.actions.ChangeVariableAction
import com.lanteren.xs.android.stdlib.sampling.actions.CompareAnswerAction
import com.lanteren.xs.android.stdlib.sampling.actions.IntentAction
import com.lanteren.xs.android.stdlib.sampling.actions.OneOfAction
import com.lanteren.xs.android.stdlib.sampling.conditions.LogicAndCondition
import com.lanteren.xs.android.stdlib.sampling.triggers.SMSReceivedTrigger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlowNodeKindsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var helper: StudyDatabaseHelper

    @Before
    fun setUp() {
        helper = StudyDatabaseHelper(context)
        SamplingKoin.start(context, helper)
    }

    @After
    fun tearDown() {
        SamplingKoin.stop()
        helper.close()
    }

    /**
     * The id set here also names state a node keeps, such as the oneOfList2 variable of the
     * OneOfAction with id 2.
     */
    private fun <T : FlowNode> node(n: T, id: Int): T { n.setContext(context); n.setID(id); return n }

    /** The states a sink of the node sees. */
    private fun statesOf(node: FlowNode): MutableList<Boolean> {
        val states = mutableListOf<Boolean>()
        // Only the state is kept; the node and third argument passed to the listener are ignored.
        node.setOnStateChangedListener { _, state, _ -> states.add(state) }
        return states
    }

    @Test
    fun aTriggerListensWhileItsSourceIsTrueAndPulsesWithItsReason() {
        val trigger = node(SMSReceivedTrigger(), 1)
        val states = statesOf(trigger)
        // init runs before the source turns true, and the trigger only reacts while its source is
        // true.
        trigger.init()
        trigger.onSourceStateChanged(null, true, null)
        context.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED"))
        shadowOf(Looper.getMainLooper()).idle()
        // One broadcast gives one pulse: true, then false straight after.
        assertEquals(listOf(true, false), states)
        assertEquals("SMS Received", trigger.triggerInfo.name)
        assertEquals(1, trigger.triggerInfo.counter)

        // The two-argument overload turns the source off, so the next broadcast is ignored and the
        // list stays at two states.
        trigger.onSourceStateChanged(null, false)
        context.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, states.size)
    }

    @Test
    fun theAndConditionIsTrueOnlyWhileAllSourcesAre() {
        val a = node(CompareAnswerAction(), 1)
        val b = node(CompareAnswerAction(), 2)
        val and = node(LogicAndCondition(), 3)
        a.connectOutputTo(and)
        b.connectOutputTo(and)
        val states = statesOf(and)

        // With only a true, the AND stays false and emits nothing, so the first recorded state
        // comes from b.
        a.setState(true)
        b.setState(true)
        // The OR of the sources stays true here, yet the AND must fall.
        a.setState(false)
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun theChangeVariableActionCountsStoresAndPulses() {
        val source = node(CompareAnswerAction(), 1)
        // Counter starts unset and reaches 4 after two rising edges, so each edge adds 2: 0 + 2 +
        // 2.
        val action = node(ChangeVariableAction(), 2).apply { variable = "Counter"; value = "2" }
        source.connectOutputTo(action)
        val states = statesOf(action)
        action.init()

        source.setState(true)
        source.setState(false)
        // Only the two false-to-true edges act; the fall between them changes nothing.
        source.setState(true)
        assertEquals("4", Variables.getInstance().get("Counter").value)
        // A single row shows the variable is updated in place, not stored a second time.
        assertEquals("Counter=4", helper.variableDao.queryForAll().single().toString())
        assertEquals(listOf(true, false, true, false), states)

        // A date moves by an HH:mm offset.
        action.operation = "decrement"
        action.value = "01:30"
        Variables.getInstance().get("Counter").value = "2026-12-17 12:00"
        // The source is still true, so it drops first to make the next rising edge.
        source.setState(false)
        source.setState(true)
        // 12:00 minus 01:30 gives 10:30 on the same date.
        assertEquals("2026-12-17 10:30", Variables.getInstance().get("Counter").value)
    }

    @Test
    fun oneOfFiresEachSinkOnceARoundAndKeepsTheRoundInAVariable() {
        val source = node(CompareAnswerAction(), 1)
        val oneOf = node(OneOfAction(), 2)
        source.connectOutputTo(oneOf)
        val fired = mutableListOf<Int>()
        for (id in 3..5) {
            val sink = node(CompareAnswerAction(), id)
            oneOf.connectOutputTo(sink)
            sink.setOnStateChangedListener { node, state, _ -> if (state) fired.add(node.id) }
        }
        oneOf.init()

        repeat(4) {
            source.setState(true)
            source.setState(false)
        }
        // The first three pulses fire sinks 3, 4 and 5 once each in some order, so sorting makes
        // the check independent of that order.
        assertEquals(listOf(3, 4, 5), fired.take(3).sorted())
        assertEquals(4, fired.size)
        // The fourth pulse opens a new round, and the variable then lists only the sink fired in
        // that round.
        assertEquals("[" + fired[3] + "]", Variables.getInstance().get("oneOfList2").value)
    }

    @Test
    fun theIntentActionBroadcastsItsActionWithItsDataAndPulses() {
        val received = mutableListOf<Intent>()
        context.registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(c: android.content.Context, intent: Intent) { received.add(intent) }
        }, android.content.IntentFilter("com.example.STUDY_EVENT").apply { addDataScheme("https") })
        val source = node(CompareAnswerAction(), 1)
        val action = node(IntentAction(), 2).apply { this.action = "com.example.STUDY_EVENT"; data = "https://example.com/a" }
        source.connectOutputTo(action)
        val states = statesOf(action)

        source.setState(true)
        // The broadcast is only delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://example.com/a", received.single().dataString)
        assertEquals(listOf(true, false), states)
    }
}
