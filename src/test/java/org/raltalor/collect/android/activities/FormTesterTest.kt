/*
 * Couples a study through the test rule and opens FormTesterActivity. It checks that the list
 * fragment shows the study's only form by its display name. It then checks that tapping the row
 * starts the form screen with an ACTION_EDIT intent that does not save. That intent is then used
 * to build FormEntryActivity, which must reach its question view.
 */
package org.raltalor.collect.android.activities

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.StandInStudy
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.feature.formtester.FormTesterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.raltalor.collect.android.views.ODKView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The form tester of a coupled study lists its forms by display name and opens the tapped one in the form screen, unsaved. */
@RunWith(RobolectricTestRunner::class)
class FormTesterTest {

    /**
     * Each test couples this rule's study to the application before opening the tester.
     */
    @get:Rule
    val study = StandInStudy()

    @Test
    fun listsTheStudysFormsAndOpensOne() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        study.couple(app)

        val activity = Robolectric.buildActivity(FormTesterActivity::class.java).setup().get()
        val list = activity.supportFragmentManager.findFragmentById(R.id.formTesterFragment)!!.requireView() as RecyclerView
        // The list is measured and laid out at 480 by 800 so RecyclerView binds its first row;
        // without a layout pass findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("How are you?", row.findViewById<TextView>(R.id.formName).text.toString())

        row.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, intent.action)
        // single() also requires the database to hold exactly one form, whose URI the intent must
        // open.
        assertEquals(app.dbHelper.formDao.queryForAll().single().uri, intent.dataString)
        // The default of true means the extra must be present and set to false.
        assertFalse(intent.getBooleanExtra("save", true))
        val form = Robolectric.buildActivity(FormEntryActivity::class.java, intent).setup().get()
        ItemForms.awaitUntil { form.mCurrentView is ODKView }
    }
}
