/*
 * Drives a presentation item under Robolectric from click to answer. A click on the app card has
 * to launch an activity for a result, with the action and XS_config extra checked below. Each
 * result sent back through receiveResult has to become the item's answer. That answer is a JSON
 * string holding the returned score and a lanterenXS_File name. The name points to a zip in the
 * instance's folder, which holds the contents of the files passed as file_uris. The second result
 * reuses the same launched intent, so the checks after it read the answer again.
 */
package org.raltalor.collect.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanteren.xs.android.stdlib.itemformats.PresentationItem
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipFile

/** The Presentation app is started with the item's extra; its returned value and zipped log files are the answer. */
@RunWith(RobolectricTestRunner::class)
class PresentationItemTest {

    @After
    fun tearDown() = ItemForms.stopApp()

    @Test
    fun theAppsValueAndLogFilesAreTheAnswer() {
        val activity = ItemForms.open("presentation")
        val item = ItemForms.item<PresentationItem>(activity)
        item.getChildAt(1).performClick() // the app card, after the hidden question text

        // Robolectric records the intent that the click launched with startActivityForResult,
        // along with its request code. receiveResult needs that record to send the reply back to
        // the item.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.neurobs.presentation.LANTEREN_XS", started.intent.action)
        assertEquals("scenario=7", started.intent.getStringExtra("XS_config"))
        // The log's content is what the zip entry is later expected to hold, so the text written
        // here and the assertion below must match.
        val log = File(ItemForms.app.cacheDir, "log.txt").apply { writeText("reaction times") }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent()
            .putExtra("value", """{"score":3}""").putExtra("data", """{"score":3}""")
            .putParcelableArrayListExtra("file_uris", arrayListOf(Uri.fromFile(log))))

        // The score of 3 comes from the returned value extra. lanterenXS_File is a file name
        // relative to the folder that holds the instance file, not to the cache folder the log
        // came from.
        val answer = JSONObject(item.answer!!.value as String)
        assertEquals(3, answer.getInt("score"))
        ZipFile(File(File(activity.instancePath).parentFile, answer.getString("lanterenXS_File"))).use { zip ->
            assertEquals("reaction times", zip.getInputStream(zip.entries().nextElement()).reader().readText())
        }

        // Two log files of the same name, from different folders, are both zipped into the answer.
        val logs = listOf("a", "b").map { File(ItemForms.app.cacheDir, "$it/log.txt").apply { parentFile!!.mkdirs(); writeText(it) } }
        // A second result on the same intent replaces the answer. Both files are named log.txt, so
        // the zip must hold them under different entry names. The assertion also expects their
        // contents in file_uris order, a then b.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent()
            .putExtra("value", """{"score":4}""").putExtra("data", """{"score":4}""")
            .putParcelableArrayListExtra("file_uris", ArrayList(logs.map { Uri.fromFile(it) })))
        val second = JSONObject(item.answer!!.value as String)
        ZipFile(File(File(activity.instancePath).parentFile, second.getString("lanterenXS_File"))).use { zip ->
            assertEquals(listOf("a", "b"), zip.entries().toList().map { zip.getInputStream(it).reader().readText() })
        }
    }
}
