/*
 * Opens the "medilist" form and drives its add dialog, its amount dialog and a long press on a
 * list row. newMedicine clicks add, fills in name and dose in the newest dialog and confirms it,
 * idling the main looper after each click so dialogs can open and close. The test checks the toast
 * for a missing field and the amount shown in quarters. It also checks the JSON answer, the
 * matching variable and that the saved instance holds the dose.
 */
package org.raltalor.collect.android.activities

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.stdlib.itemformats.MediListItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Medicines added to the list, with the amount taken (pills in quarters), are the answer. */
@RunWith(RobolectricTestRunner::class)
class MediListItemTest {

    @After
    fun tearDown() = ItemForms.stopApp()

    /**
     * Runs the main-looper tasks the clicks posted, such as showing a dialog.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun newMedicine(item: MediListItem, name: String, dose: String) {
        item.findViewById<Button>(R.id.addButton).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.mediName)!!.setText(name)
        dialog.findViewById<EditText>(R.id.mediDose)!!.setText(dose)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun aMedicineAndTheAmountTakenAreTheAnswer() {
        val activity = ItemForms.open("medilist")
        val item = ItemForms.item<MediListItem>(activity)
        val list = item.findViewById<ListView>(R.id.mediListView)

        // An empty dose is refused with a toast, and nothing is added to the list.
        newMedicine(item, "Aspirin", "")
        assertEquals(activity.getString(R.string.medilist_name_and_dose_required), ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.adapter.count)

        newMedicine(item, "Aspirin", "100 mg")
        assertEquals(1, list.adapter.count)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        val taken = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker counts quarter pills: 5 is shown as "1 ¼" and stored as taken 5.
        taken.findViewById<NumberPicker>(R.id.mediTaken)!!.value = 5
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val row = list.adapter.getView(0, null, list)
        assertEquals("Taken: 1 ¼ pills", row.findViewById<TextView>(R.id.mediTaken).text.toString())
        // The answer is a JSON array with one object per medicine; this entry has type 0.
        val json = """[{"name":"Aspirin","dose":"100 mg","type":0,"taken":5}]"""
        assertEquals(json, item.answer!!.value)
        // The same JSON is also published as the variable MediListItem.
        assertEquals(json, Variables.getInstance().get("MediListItem").value)

        // A long press on the row opens only the edit dialog, not the amount dialog on top of it.
        val rowView = list.getChildAt(0)
        val x = rowView.width / 2f
        val y = rowView.top + rowView.height / 2f
        val now = SystemClock.uptimeMillis()
        // Simulates a long press: ACTION_DOWN, then the clock moves 2 seconds ahead, well past the
        // platform's long-press timeout, so the pending long click runs, then ACTION_UP at the
        // same point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        // The newest dialog must be the edit dialog, prefilled with the medicine's name.
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Aspirin", edit.findViewById<EditText>(R.id.mediName)?.text?.toString())
        edit.dismiss()
        idle()

        val xml = ItemForms.finish(activity)
        // The dose reaches the saved instance XML.
        assertTrue(xml, xml.contains("100 mg"))
    }
}
