/*
 * Runs the debug log wizard under lanterenXS against a StudyServer over a temporary folder. It
 * couples a proband and records a fake crash before the activity starts. It then clicks the
 * wizard's button three times: past consent, then to write the files, then to upload them. Between
 * clicks, waitFor polls the file system and the button while idling the main looper, so background
 * work and its posted UI updates both finish. The final checks compare the uploaded issue file
 * with what was typed and show that the local files were deleted.
 */
package com.lanteren.xs.android.core.debuglog

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.utils.rest.RestClient
import com.lanteren.xs.server.StudyServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The wizard's third step under lanterenXS: it writes the issue, device, variables, log and exit-reasons files,
 * then its send button uploads them to the study server stand-in and deletes them.
 */
@RunWith(RobolectricTestRunner::class)
class DebugLogGenerateFilesTest {

    /**
     * Holds the server's files; uploads land under its uploads folder, where the test looks for
     * them.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StudyServer

    @Before
    fun startServer() {
        server = StudyServer(folder.root, 0)
        server.start()
    }

    /**
     * lanterenXS started Koin, so after the server stops the app's modules are unloaded and Koin
     * is stopped, or the next test could not start it.
     */
    @After
    fun stop() {
        server.stop()
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun writesTheFilesWithExitReasonsAndUploadsThem() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        // POSTing to the coupling URL returns the proband info as JSON. Setting it on the app
        // gives the upload a proband to go under.
        val token = URL(server.getCouplingUrl("70", "6")).openConnection() as HttpURLConnection
        token.requestMethod = "POST"
        app.setProbandInfo(Gson().fromJson(token.inputStream.reader().readText(), RestClient.ProbandInfo::class.java))
        // A crash record with pid 4711 gives the exit reasons file an entry the test can find.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .addApplicationExitInfo(app.packageName, 4711, ApplicationExitInfo.REASON_CRASH, 1)

        val activity = Robolectric.buildActivity(DebugLogHostActivity::class.java).setup().get()
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        // The first click leaves the consent step, and idling runs the navigation so the
        // description field exists.
        fab.performClick()
        idle()
        activity.findViewById<EditText>(R.id.send_debug_log_issue_description_field).setText("The alarm did not ring.")
        // The description has more than 10 characters, so this click is allowed to start writing
        // the files.
        fab.performClick()
        val logs = File(app.debugLogsPath)
        // The exit reasons file and a re-enabled button together mark the end of file writing.
        waitFor { File(logs, "exitreasons.txt").exists() && fab.isEnabled }

        assertEquals("The alarm did not ring.", File(logs, "issue.txt").readText())
        assertTrue(File(logs, "exitreasons.txt").readText().contains("pid=4711"))
        assertTrue(File(logs, "deviceinformation.txt").exists())
        assertTrue(File(logs, "variables.txt").exists())
        // every row shows finished, not only the device information's, under the name of its file
        for ((row, file) in mapOf(R.id.indefinite_issue_log to "issue.txt", R.id.indefinite_logcat_log to "logcat.txt",
                R.id.indefinite_lanteren_log to "lanterenLog.txt", R.id.indefinite_variables_log to "variables.txt",
                R.id.indefinite_device_information_log to "deviceinformation.txt", R.id.indefinite_device_exit_reasons to "exitreasons.txt")) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(row).findViewById<View>(R.id.indefiniteCompletableProgressFinishedImage).visibility)
            assertEquals(file, activity.findViewById<View>(row).findViewById<TextView>(R.id.indefiniteCompletableText).text.toString())
        }

        // The third click sends the written files.
        fab.performClick()
        val uploaded = File(folder.root, "uploads/debuglogs/1")
        // list() gives null while the folder does not exist yet, hence the safe call. The wait
        // also covers the local deletion that follows the upload.
        waitFor { uploaded.list()?.contains("exitreasons.txt") == true && !File(logs, "issue.txt").exists() }
        assertEquals("The alarm did not ring.", File(uploaded, "issue.txt").readText())
        assertFalse(File(logs, "exitreasons.txt").exists())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 20 seconds, idling the main looper between checks so posted callbacks run.
     * The last assert makes a timeout fail the test instead of passing silently.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis()
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(done())
    }
}
