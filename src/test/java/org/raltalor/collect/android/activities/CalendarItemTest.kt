/*
 * Opens calendar forms through ItemForms, works the entry dialog as a user would, and reads back
 * the planned events by parsing the JSON stored in the variable CAL_EVENT_LIST. The first test
 * checks that an invalid time range is rejected with a toast and that a valid event is stored,
 * shown and answered. The second seeds the variable with a past and a future event before opening,
 * then tries to edit each.
 */
package org.raltalor.collect.android.activities

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.tibolte.agendacalendarview.AgendaCalendarView
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateCalendarEvent
import com.lanteren.xs.android.stdlib.itemformats.CalendarItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The calendar item plans events into the variable CAL_EVENT_LIST; the added or edited one is the answer. */
@RunWith(RobolectricTestRunner::class)
class CalendarItemTest {

    @After
    fun tearDown() = ItemForms.stopApp()

    /**
     * Runs everything queued on the main looper; used after each click before dialogs or toasts
     * are inspected.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Fills the open entry dialog: tomorrow, start and end as quarter-hour slots of the day. */
    private fun enter(title: String, startSlot: Int, endSlot: Int) {
        // Takes whichever dialog opened last, so it is called right after the click that opens the
        // entry dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.calendar_item_title)!!.setText(title)
        // With quarter-hour slots, slot 40 is 10 × 4, which is 10:00, and slot 48 is 12:00.
        dialog.findViewById<Spinner>(R.id.calendar_item_date)!!.setSelection(1)
        dialog.findViewById<Spinner>(R.id.calendar_item_start_time)!!.setSelection(startSlot)
        dialog.findViewById<Spinner>(R.id.calendar_item_end_time)!!.setSelection(endSlot)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun eventList() = DateCalendarEvent.getDateCalendarSetFromJson(Variables.getInstance().get("CAL_EVENT_LIST").value)

    @Test
    fun anAddedEventIsPlannedAndAnswered() {
        val activity = ItemForms.open("calendar")
        val item = ItemForms.item<CalendarItem>(activity)
        val add = item.findViewById<View>(R.id.add_calendar_entry)

        add.performClick()
        idle()
        enter("Dentist", 44, 40) // ends before it starts: nothing is planned
        assertEquals(activity.getString(R.string.calendar_invalid_time), ShadowToast.getTextOfLatestToast())
        assertTrue(eventList().isEmpty())

        add.performClick()
        idle()
        enter("Dentist", 40, 44) // 10:00 to 11:00
        // Once an event is planned, the add button is hidden.
        assertEquals(View.GONE, add.visibility)
        val planned = eventList().single()
        assertEquals("Dentist", planned.title)
        assertEquals(10, planned.startTime.get(Calendar.HOUR_OF_DAY))
        assertEquals(11, planned.endTime.get(Calendar.HOUR_OF_DAY))
        // The answer is the JSON of the planned event alone, not of the whole list.
        assertEquals(DateCalendarEvent.getJson(planned), item.answer!!.value)
        assertEquals("Dentist", item.findViewById<TextView>(R.id.calendar_event_title).text.toString())
        assertTrue(ItemForms.finish(activity).contains("Dentist"))
    }

    @Test
    fun onlyAFutureEventCanBeEditedAndReplacesItself() {
        // Today at 00:00, so the one-minute breakfast event has already ended.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        val past = DateCalendarEvent(1, "Breakfast", today, (today.clone() as Calendar).apply { add(Calendar.MINUTE, 1) })
        val tomorrow = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val future = DateCalendarEvent(2, "Walk", tomorrow, (tomorrow.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) })
        // Parsing an empty JSON array gives an empty event set to add to.
        val events = DateCalendarEvent.getDateCalendarSetFromJson("[]").apply { add(past); add(future) }
        // The variable is seeded before the form opens so the agenda lists both events.
        Variable.getOrCreateVariable("CAL_EVENT_LIST", "String", DateCalendarEvent.getJson(events))

        val activity = ItemForms.open("calendaredit")
        val item = ItemForms.item<CalendarItem>(activity)
        val agenda = item.findViewById<AgendaCalendarView>(R.id.agenda_calendar_view)
        val rows = (agenda.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup // the agenda's scrolled list
        fun row(title: String): View =
            rows.children.single { it.findViewById<TextView>(R.id.calendar_event_title).text.toString() == title }

        row("Breakfast").performClick()
        idle()
        // Clicking the past event brings the already-over toast.
        assertEquals(activity.getString(R.string.calendar_event_already_over), ShadowToast.getTextOfLatestToast())

        row("Walk").performClick()
        idle()
        // Renames the walk and moves it to 10:00 to 12:00, slots 40 to 48.
        enter("Long walk", 40, 48)
        // The edited event replaces the walk in the list rather than being added next to it.
        assertEquals(listOf("Breakfast", "Long walk"), eventList().map { it.title })
        // The answer keeps the walk's ID 2.
        assertEquals(2L, (DateCalendarEvent.getDateCalendarEventFromJson(item.answer!!.value as String) as DateCalendarEvent).id)
    }
}
