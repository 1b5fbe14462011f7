/*
 * Starts GeoPointMapV2Activity in FormEntryActivityTest's HostApplication. It checks that the map
 * fragment is attached and that cancel finishes the screen with RESULT_CANCELED.
 */
package org.raltalor.collect.android.activities

import android.app.Activity
import android.widget.Button
import com.google.android.gms.maps.SupportMapFragment
import com.lanteren.xs.android.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The map screen holds its map fragment; cancelled before a location is known, it returns none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FormEntryActivityTest.HostApplication::class)
class GeoPointMapV2ActivityTest {

    @Test
    fun cancelReturnsNoLocation() {
        val activity = Robolectric.buildActivity(GeoPointMapV2Activity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.map) is SupportMapFragment)

        // Cancel is clicked straight after setup, before any location can arrive.
        activity.findViewById<Button>(R.id.cancel_location).performClick()
        assertTrue(activity.isFinishing)
        // Only the result code is checked; the result intent is not inspected.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
