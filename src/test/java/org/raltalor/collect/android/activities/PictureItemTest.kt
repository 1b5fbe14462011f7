/*
 * Runs the "picture" and "face" camera forms in FormEntryActivityTest's HostApplication and
 * answers them with a camera result and with a chooser result. openForm starts Koin with just a
 * PermissionUtil single, since this application starts no Koin of its own. tearDown stops Koin so
 * the next test can start it again. The camera test plays the camera by writing the file the
 * capture intent points to and then returning RESULT_OK. The face test returns a file URI as the
 * chooser result, and both tests check that the answer is the stored file's name.
 */
package org.raltalor.collect.android.activities

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.itemformats.FacePictureItem
import com.lanteren.xs.android.stdlib.itemformats.PictureItem
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Camera items: the picture the camera or the chooser hands back answers the question with its file
 * name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FormEntryActivityTest.HostApplication::class)
class PictureItemTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Polls like ItemForms.awaitUntil: idle the main looper, sleep 20 ms, fail after 20 seconds.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            SystemClock.sleep(20)
        }
    }

    private val app = ApplicationProvider.getApplicationContext<FormEntryActivityTest.HostApplication>()

    /** Opens the test form resource /NAME-form.xml in the form screen. */
    private fun openForm(name: String): FormEntryActivity {
        startKoin { modules(module { single { PermissionUtil() } }) }
        val form = File(app.filesDir, "forms/$name.xml").apply { parentFile!!.mkdirs() }
        form.writeBytes(javaClass.getResourceAsStream("/$name-form.xml")!!.readBytes())
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            put(FormsColumns.JR_FORM_ID, name)
            put(FormsColumns.FORM_FILE_PATH, form.absolutePath)
        })
        val activity = Robolectric.buildActivity(FormEntryActivity::class.java,
            Intent(Intent.ACTION_EDIT, formUri)).setup().get()
        awaitUntil { activity.mCurrentView is ODKView }
        return activity
    }

    @Test
    fun pictureFromTheCameraAnswersTheQuestion() {
        // The camera path is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = openForm("picture")
        val item = (activity.mCurrentView as ODKView).widgets[0] as PictureItem

        item.getChildAt(1).performClick() // the "take a picture" card below the question text
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The capture intent carries the output URI the camera is to write to.
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val taken = File(app.tmpImagePath, "tmp.jpg")
        // The output URI's second-to-last segment must be the name of the temporary image dir,
        // where the test then writes tmp.jpg as the camera would.
        assertEquals(File(app.tmpImagePath).name, output.pathSegments[output.pathSegments.size - 2])
        val bytes = "a picture".toByteArray()
        taken.parentFile!!.mkdirs()
        taken.writeBytes(bytes)
        // A camera result carries no data intent; the item picks the picture up from the file it
        // named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        val name = item.answer!!.value as String
        // The picture now sits beside the instance file under the name given as the answer, with
        // its bytes unchanged, and the temporary file is gone.
        assertArrayEquals(bytes, File(File(activity.instancePath).parentFile, name).readBytes())
        assertFalse(taken.exists())

        // A camera that reports success but wrote no picture leaves the earlier picture the answer.
        val again = (activity.mCurrentView as ODKView).widgets[0] as PictureItem
        // The first tmp.jpg has been moved away, so this second RESULT_OK finds no file.
        again.getChildAt(1).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(name, ((activity.mCurrentView as ODKView).widgets[0] as PictureItem).answer!!.value)
        assertArrayEquals(bytes, File(File(activity.instancePath).parentFile, name).readBytes())
    }

    /** The chooser's result is an Intent holding the picture's URI (FacePictureItem took it for a Uri). */
    @Test
    fun chosenFacePictureAnswersTheQuestion() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = openForm("face")
        val item = (activity.mCurrentView as ODKView).widgets[0] as FacePictureItem

        item.getChildAt(2).performClick() // "choose a picture", after the question and "take a picture"
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // The picture is written to the cache dir, and the result's data is its file URI.
        val picture = File(app.cacheDir, "face.jpg").apply { writeBytes("a face".toByteArray()) }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // The answer is the chosen file's name.
        assertEquals("face.jpg", item.answer!!.value)
    }
}
