/*
 * Checks that the visual analogue scale takes its labels from the form and answers with the value
 * under a tap. The form is copied from the vas-form.xml test resource into filesDir and registered
 * in the forms provider. The returned URI is then opened in FormEntryActivity with ACTION_EDIT.
 * Each waiting step uses awaitUntil to pump the main looper until the question view, then the
 * Compose layout, then the answer appear. The tap is placed 75% along the track, between the 16 dp
 * paddings. The answer and the thumb's centre are each compared to that point with a small
 * tolerance.
 */
package org.raltalor.collect.android.activities

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.stdlib.itemformats.VisualAnalogItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns
import org.raltalor.collect.android.views.ODKView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The visual analogue scale takes its labels from the question's attributes and answers with the
 * value under a tap on its track (0 at the left end, 100 at the right).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FormEntryActivityTest.HostApplication::class)
class VisualAnalogItemTest {

    /**
     * Polls the condition every 20 ms. Each round advances the main looper by 20 ms of looper
     * time, then sleeps 20 ms of real time so other threads can run. Once 20 s of wall-clock time
     * pass, it fails with "timed out". If the condition already holds, it returns without idling
     * at all.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            SystemClock.sleep(20)
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    fun tapOnTheTrackAnswersItsValue() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val form = File(app.filesDir, "forms/vas.xml").apply { parentFile!!.mkdirs() }
        form.writeBytes(javaClass.getResourceAsStream("/vas-form.xml")!!.readBytes())
        // The row gives the form's id and file path, and the URI it returns is what the activity
        // is then opened on.
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            put(FormsColumns.JR_FORM_ID, "vas")
            put(FormsColumns.FORM_FILE_PATH, form.absolutePath)
        })
        // setup() takes the activity through create, start and resume, but the form view is not
        // there yet, which is why the wait follows.
        val activity = Robolectric.buildActivity(FormEntryActivity::class.java,
            Intent(Intent.ACTION_EDIT, formUri)).setup().get()
        awaitUntil { activity.mCurrentView is ODKView }
        val item = (activity.mCurrentView as ODKView).widgets[0] as VisualAnalogItem
        assertEquals("Relaxed", item.findViewById<TextView>(R.id.leftTextView).text)
        assertEquals("Tense", item.findViewById<TextView>(R.id.rightTextView).text)

        // The scale is expected to be the item's last child. Its width and composed child must
        // exist before tap coordinates can be computed from them.
        val scale = item.getChildAt(item.childCount - 1) as ComposeView
        awaitUntil { scale.width > 0 && scale.childCount > 0 }
        // The track starts and ends 16 dp in from each side, converted here to pixels. For
        // example, at density 1 with a width of 400 px, padding is 16 and x is 16 + 0.75 × 368 =
        // 292.
        val padding = 16 * app.resources.displayMetrics.density
        val x = padding + 0.75f * (scale.width - 2 * padding)
        val y = scale.height / 2f
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP 50 ms apart at the same point make a tap rather than a drag.
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        awaitUntil { item.answer != null }
        // The answer is an Int. Comparing it as a double with tolerance 1 lets rounding to 74 or
        // 76 pass.
        assertEquals(75.0, (item.answer!!.value as Int).toDouble(), 1.0)

        // The thumb is drawn centred under the tap.
        val root = (scale.getChildAt(0) as ViewRootForTest).apply { measureAndLayoutForTest() }
        // Passing false reads the unmerged semantics tree. single() fails unless exactly one node
        // carries the Thumb test tag.
        val thumb = root.semanticsOwner.getAllSemanticsNodes(false)
            .single { it.config.getOrNull(SemanticsProperties.TestTag) == "Thumb" }
        assertEquals(x, thumb.boundsInRoot.center.x, 2f)
    }
}
