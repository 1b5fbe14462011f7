/*
 * Runs the form screen under Robolectric on a photo form and answers its picture question through
 * a faked picker result. openPhotoForm starts Koin with a PermissionUtil, copies the form from
 * test resources into the app's forms folder, and registers it with the forms content provider. It
 * then launches the form screen on the returned URI. tearDown stops Koin so the next test can
 * start it again. Each pick clicks the item's card, takes the picker intent the activity started,
 * and returns a file URI as its result.
 */
package org.raltalor.collect.android.activities

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.itemformats.ChoosePictureItem
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns
import org.raltalor.collect.android.views.ODKView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * A picture chosen through the photo picker that the form screen launches is copied into the
 * instance folder and answers the question with its file name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FormEntryActivityTest.HostApplication::class)
class ChoosePictureItemTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 20 ms between checks, and
     * fails with "timed out" once the deadline passes.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            SystemClock.sleep(20)
        }
    }

    /** Opens the photo form's first question on the form screen. */
    private fun openPhotoForm(): FormEntryActivity {
        startKoin { modules(module { single { PermissionUtil() } }) }
        val app = ApplicationProvider.getApplicationContext<Application>()
        val form = File(app.filesDir, "forms/photo.xml").apply { parentFile!!.mkdirs() }
        form.writeBytes(javaClass.getResourceAsStream("/photo-form.xml")!!.readBytes())
        // The row holds the form ID and file path; its URI is what the form screen is opened with.
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            put(FormsColumns.JR_FORM_ID, "photo")
            put(FormsColumns.FORM_FILE_PATH, form.absolutePath)
        })
        val activity = Robolectric.buildActivity(FormEntryActivity::class.java,
            Intent(Intent.ACTION_EDIT, formUri)).setup().get()
        // The first question is ready once the current view is an ODKView; until then the loop
        // keeps idling.
        awaitUntil { activity.mCurrentView is ODKView }
        return activity
    }

    @Test
    fun chosenPictureIsCopiedIntoTheInstance() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The content is not an image; the copy is compared with it byte for byte.
        val bytes = "not really a jpeg".toByteArray()
        val picture = File(app.cacheDir, "view.jpg").apply { writeBytes(bytes) }

        val activity = openPhotoForm()
        val item = (activity.mCurrentView as ODKView).widgets[0] as ChoosePictureItem

        item.getChildAt(1).performClick() // the "choose a picture" card below the question text
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val name = item.answer!!.value as String
        // The copy lies in the folder of the instance file, under the name that the answer holds.
        assertArrayEquals(bytes, File(File(activity.instancePath).parentFile, name).readBytes())
        // Pressing forward finishes the form; once the activity is finishing, the saved instance
        // XML is read back.
        activity.onNavButtonClick(activity.findViewById(R.id.forwardButton))
        awaitUntil { activity.isFinishing }
        val xml = File(activity.instancePath).readText()
        assertTrue(xml, xml.contains("<picture>$name</picture>"))
    }

    /** A pick that cannot be read leaves the picture chosen before as the answer. */
    @Test
    fun unreadablePickKeepsTheEarlierPicture() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val picture = File(app.cacheDir, "view.jpg").apply { writeBytes("a picture".toByteArray()) }
        val activity = openPhotoForm()
        // The widget is looked up anew from the current view on every pick.
        fun choose(uri: Uri) {
            ((activity.mCurrentView as ODKView).widgets[0] as ChoosePictureItem).getChildAt(1).performClick()
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }

        choose(Uri.fromFile(picture))
        fun answer() = ((activity.mCurrentView as ODKView).widgets[0] as ChoosePictureItem).answer!!.value
        val name = answer() as String
        // gone.jpg is never written, so this pick points at a missing file.
        choose(Uri.fromFile(File(app.cacheDir, "gone.jpg")))

        assertEquals(name, answer())
        // The earlier copy is still on disk under the unchanged answer name.
        assertTrue(File(File(activity.instancePath).parentFile, name).exists())
    }
}
