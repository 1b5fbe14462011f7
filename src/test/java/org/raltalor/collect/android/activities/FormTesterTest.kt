package org.raltalor.collect.android.activities

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.Form
import com.lanteren.xs.android.core.database.model.FormProperty
import com.lanteren.xs.android.core.feature.formtester.FormTesterFragment
import com.lanteren.xs.android.core.feature.formtester.FormTesterPresenter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The form tester lists the study's forms by display name and opens the tapped one in the form screen, unsaved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FormEntryActivityTest.HostApplication::class)
class FormTesterTest {

    @Test
    fun listsTheStudysFormsAndOpensOne() {
        val app = RuntimeEnvironment.getApplication() as Application
        val file = File(app.filesDir, "forms/mood.xml").apply { parentFile!!.mkdirs() }
        javaClass.getResourceAsStream("/example-form-mood.xml")!!.use { file.writeBytes(it.readBytes()) }
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            put(FormsColumns.DISPLAY_NAME, "How are you?")
            put(FormsColumns.JR_FORM_ID, "mood")
            put(FormsColumns.FORM_FILE_PATH, file.absolutePath)
        })!!
        val helper = OpenHelperManager.getHelper(app, StudyDatabaseHelper::class.java)
        helper.formDao.create(Form(3).apply { uri = formUri.toString() })
        helper.formPropertyDao.create(FormProperty(3, "displayName", "How are you?"))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FormTesterFragment()
        FormTesterPresenter(fragment, helper.formDao, helper.formPropertyDao)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView() as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("How are you?", row.findViewById<TextView>(R.id.formName).text.toString())

        row.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, intent.action)
        assertEquals(formUri, intent.data)
        assertFalse(intent.getBooleanExtra("save", true))
        val form = Robolectric.buildActivity(FormEntryActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 20_000
        while (form.mCurrentView !is org.raltalor.collect.android.views.ODKView) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            SystemClock.sleep(20)
        }
        OpenHelperManager.releaseHelper()
    }
}
