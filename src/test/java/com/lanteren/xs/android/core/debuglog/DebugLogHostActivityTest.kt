/*
 * Steps through the first two pages of the debug log wizard and checks where the shared floating
 * button leads and when it is enabled.
 */
package com.lanteren.xs.android.core.debuglog

import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanteren.xs.android.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The wizard's first two steps: the consent page's button leads to the issue description, whose button is enabled
 * only by a description longer than 10 characters. (The third step needs lanterenXS.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugLogHostActivityTest {

    @Test
    fun consentLeadsToTheIssueDescriptionWhichNeedsMoreThanTenCharacters() {
        val activity = Robolectric.buildActivity(DebugLogHostActivity::class.java).setup().get()
        // Idling lets the nav host reach its start destination before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.debug_log_nav_host) as NavHostFragment).navController
        assertEquals(R.id.debugLogInformedConsentFragment, nav.currentDestination!!.id)

        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        fab.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.debugLogIssueDescriptionFragment, nav.currentDestination!!.id)

        val field = activity.findViewById<EditText>(R.id.send_debug_log_issue_description_field)
        // Ten characters keep the button disabled and eleven enable it, so the limit is strictly
        // more than ten.
        field.setText("0123456789")
        assertFalse(fab.isEnabled)
        field.setText("01234567890")
        assertTrue(fab.isEnabled)
    }
}
