/*
 * Stores one named place and two unnamed recorded places, opens the "label" form and labels both
 * unnamed places by checking the Home tag. The next button stays disabled until a tag is checked,
 * and the answer stays null until the last place is labelled. In the end the name is in both the
 * saved instance and the database.
 */
package org.raltalor.collect.android.activities

import android.os.Looper
import android.view.View
import android.widget.Button
import com.google.android.material.chip.Chip
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.ui.LanterenTagView
import org.json.JSONArray
import com.lanteren.xs.android.stdlib.itemformats.LabelNewStaticLocationItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * Recorded places without a name are labelled with tags (the names the stored places have); a
 * required question is answered once every place has a label, and the labels become their names.
 */
@RunWith(RobolectricTestRunner::class)
class LabelNewStaticLocationItemTest {

    @After
    fun tearDown() = ItemForms.stopApp()

    /**
     * Finds the chip whose text is the name; single() fails if no chip or more than one matches.
     * Idling then runs what the click posted.
     */
    private fun check(tags: LanterenTagView, name: String) {
        val chips = ArrayList<View>()
        tags.findViewsWithText(chips, name, View.FIND_VIEWS_WITH_TEXT)
        (chips.single() as Chip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun everyRecordedPlaceGetsALabel() {
        val dao = ItemForms.app.dbHelper.staticLocationDao
        dao.create(StaticLocation("Home", 49.0, 8.4, 50f))
        // Two unnamed places with a recording time; the named Home place supplies the only tag.
        val first = StaticLocation(null, 49.01, 8.41, 80f).apply { time = Date() }
        val second = StaticLocation(null, 49.02, 8.42, 80f).apply { time = Date() }
        dao.create(first)
        dao.create(second)

        val activity = ItemForms.open("label")
        val item = ItemForms.item<LabelNewStaticLocationItem>(activity)
        val tags = item.findViewById<LanterenTagView>(R.id.ITEM_LABEL_STATIC_TAG_VIEW)
        val next = item.findViewById<Button>(R.id.ITEM_LABEL_STATIC_WIFI_NEXT)
        assertFalse(next.isEnabled)

        check(tags, "Home")
        assertTrue(next.isEnabled)
        assertNull("the second place has no label yet", item.answer)

        // Next moves on to the second place: the checked tag is cleared and the button is hidden.
        next.performClick()
        assertEquals(View.INVISIBLE, next.visibility)
        assertFalse(tags.hasCheckedTags())
        check(tags, "Home")
        // After the second label the answer is a JSON array string with one entry per labelled
        // place.
        val answer = JSONArray(item.answer!!.value as String)
        assertEquals(2, answer.length())
        // Labelling also writes the name into the stored first place.
        assertEquals("Home", dao.queryForId(first.id).name)

        assertTrue(ItemForms.finish(activity).contains("Home"))
    }
}
