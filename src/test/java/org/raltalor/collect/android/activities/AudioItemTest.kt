/*
 * Opens the audio form through ItemForms with microphone permission granted, records by clicking
 * the capture card twice, and checks the answer and the finished form XML.
 */
package org.raltalor.collect.android.activities

import android.Manifest
import android.os.Looper
import com.lanteren.xs.android.stdlib.itemformats.AudioItem
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A recording started and stopped on the audio card answers the question with its file name. */
@RunWith(RobolectricTestRunner::class)
class AudioItemTest {

    @After
    fun tearDown() = ItemForms.stopApp()

    @Test
    fun aRecordingAnswersWithItsFileName() {
        shadowOf(ItemForms.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = ItemForms.open("audio")
        val item = ItemForms.item<AudioItem>(activity)
        val card = item.getChildAt(1) // the capture card below the question text

        card.performClick()
        assertFalse("stopping waits a second", card.isEnabled)
        // Advancing the main looper by a second lets the card accept the stopping click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        card.performClick()

        val name = item.answer!!.value as String
        // The name must be only digits with a .3gpp extension; the message shows the name on
        // failure.
        assertTrue(name, name.matches(Regex("\\d+\\.3gpp")))
        val xml = ItemForms.finish(activity)
        assertTrue(xml, xml.contains("<answer>$name</answer>"))
    }
}
