/*
 * Helpers shared by the single-item form tests. open copies a form resource into the files dir,
 * registers it with the forms provider and starts FormEntryActivity on it. item returns the first
 * widget, and finish saves the form and returns the instance XML. awaitUntil pumps the main looper
 * against a 20-second deadline. stopApp is called after each test so that Koin and the Variables
 * singleton start empty for the next one.
 */
package org.raltalor.collect.android.activities

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.forms.QuestionWidget
import com.lanteren.xs.android.core.sampling.variables.Variables
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns
import org.raltalor.collect.android.views.ODKView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs a test form (resource /NAME-form.xml, one item) in the form screen of the app as it starts. */
object ItemForms {
    /**
     * A getter rather than a stored value, so each access returns the application of the test
     * running now.
     */
    val app: lanterenXS get() = ApplicationProvider.getApplicationContext()

    fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            SystemClock.sleep(20)
        }
    }

    fun open(name: String): FormEntryActivity {
        val form = File(app.filesDir, "forms/$name.xml").apply { parentFile!!.mkdirs() }
        form.writeBytes(javaClass.getResourceAsStream("/$name-form.xml")!!.readBytes())
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            // Only the form id and path are stored; no display name is set.
            put(FormsColumns.JR_FORM_ID, name)
            put(FormsColumns.FORM_FILE_PATH, form.absolutePath)
        })
        val activity = Robolectric.buildActivity(FormEntryActivity::class.java,
            Intent(Intent.ACTION_EDIT, formUri)).setup().get()
        awaitUntil { activity.mCurrentView is ODKView }
        return activity
    }

    /**
     * The cast to T is unchecked, so a wrong type argument surfaces as a ClassCastException where
     * the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : QuestionWidget> item(activity: FormEntryActivity): T = (activity.mCurrentView as ODKView).widgets[0] as T

    /** Steps past the last question, which saves the form; returns the instance written. */
    fun finish(activity: FormEntryActivity): String {
        activity.onNavButtonClick(activity.findViewById(R.id.forwardButton))
        awaitUntil { activity.isFinishing }
        // The file is read only after the activity has finished, so it holds the saved answers.
        return File(activity.instancePath).readText()
    }

    /** lanterenXS started Koin; the next test's application starts it again. */
    fun stopApp() {
        // The scoped modules are unloaded before Koin stops. Clearing Variables keeps values such
        // as the MediListItem variable from carrying into the next test.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
        Variables.getInstance().clear()
    }
}
