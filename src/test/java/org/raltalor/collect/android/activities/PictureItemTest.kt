package org.raltalor.collect.android.activities

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.utils.PermissionUtil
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
 * The camera writes to the temporary picture the item hands it (through the app's file provider);
 * the item moves it into the instance folder and answers with the file name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FormEntryActivityTest.HostApplication::class)
class PictureItemTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            SystemClock.sleep(20)
        }
    }

    @Test
    fun pictureFromTheCameraAnswersTheQuestion() {
        startKoin { modules(module { single { PermissionUtil() } }) }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val app = ApplicationProvider.getApplicationContext<FormEntryActivityTest.HostApplication>()
        val form = File(app.filesDir, "forms/meal.xml").apply { parentFile!!.mkdirs() }
        form.writeBytes(javaClass.getResourceAsStream("/picture-form.xml")!!.readBytes())
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            put(FormsColumns.JR_FORM_ID, "meal")
            put(FormsColumns.FORM_FILE_PATH, form.absolutePath)
        })
        val activity = Robolectric.buildActivity(FormEntryActivity::class.java,
            Intent(Intent.ACTION_EDIT, formUri)).setup().get()
        awaitUntil { activity.mCurrentView is ODKView }
        val item = (activity.mCurrentView as ODKView).widgets[0] as PictureItem

        item.getChildAt(1).performClick() // the "take a picture" card below the question text
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val taken = File(app.tmpImagePath, "tmp.jpg")
        assertEquals(File(app.tmpImagePath).name, output.pathSegments[output.pathSegments.size - 2])
        val bytes = "a picture".toByteArray()
        taken.parentFile!!.mkdirs()
        taken.writeBytes(bytes)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        val name = item.answer!!.value as String
        assertArrayEquals(bytes, File(File(activity.instancePath).parentFile, name).readBytes())
        assertFalse(taken.exists())
    }
}
