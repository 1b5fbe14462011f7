/*
 * Builds a study, a participant and a one-item web page form, opens the form screen, and checks
 * how its web view loads the page and recovers from an error. The study resource is imported into
 * the database. The API_KEY variable and the participant info in shared preferences supply the
 * request data, and the form row is inserted before the activity is built. The test waits for the
 * question view and reads the loaded URL and headers from the WebView shadow. It then fires a load
 * error through the view's client and clicks retry.
 */
package org.raltalor.collect.android.activities

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.ui.LanterenWebView
import com.lanteren.xs.android.core.utils.rest.RestClient
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import com.lanteren.xs.android.stdlib.itemformats.DisplayWebPageItem
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns
import org.raltalor.collect.android.views.ODKView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A form's web page item loads its page with the participant's data and the study's API key, and retries after an error. */
@RunWith(RobolectricTestRunner::class)
class DisplayWebPageItemTest {

    private val app = ApplicationProvider.getApplicationContext<lanterenXS>()

    @After
    fun stopKoin() {
        // Unloads the two scoped modules before stopping Koin, so the application built for the
        // next test can start Koin again.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun thePageGetsTheParticipantsDataAndApiKeyAndIsRetriedAfterAnError() {
        val study = File(app.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { i -> study.outputStream().use { i.copyTo(it) } }
        XML2DatabasePopulator().Populate(app, study.path, app.dbHelper)
        // This value comes back as the API_KEY request header checked below.
        Variable.getOrCreateVariable("API_KEY", "String", "key-1")
        val info = RestClient.ProbandInfo("token-6", "refresh", "http://127.0.0.1:8080/api/v2", "70", "6")
        // commit() writes synchronously, so the participant info is stored before the activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("proband_info", Gson().toJson(info)).commit()
        val form = File(app.filesDir, "forms/page.xml").apply { parentFile!!.mkdirs() }
        form.writeBytes(javaClass.getResourceAsStream("/webpage-form.xml")!!.readBytes())
        val formUri = app.contentResolver.insert(FormsColumns.CONTENT_URI, ContentValues().apply {
            put(FormsColumns.JR_FORM_ID, "page")
            put(FormsColumns.FORM_FILE_PATH, form.absolutePath)
        })
        val activity = Robolectric.buildActivity(FormEntryActivity::class.java, Intent(Intent.ACTION_EDIT, formUri)).setup().get()
        val end = System.currentTimeMillis() + 20_000
        // idleFor advances the paused main-looper clock by 20 ms and runs what became due, and the
        // sleep gives the loading thread time. If 20 seconds pass without a question view, the
        // cast below fails.
        while (activity.mCurrentView !is ODKView && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            SystemClock.sleep(20)
        }
        val item = (activity.mCurrentView as ODKView).widgets[0] as DisplayWebPageItem
        val web = item.findViewById<LanterenWebView>(R.id.WEBVIEW).webView!!
        val url = "https://survey.example/page?server=http%3A%2F%2F127.0.0.1%3A8080%2Fapi%2Fv2&studyId=70&participantId=6"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals("key-1", shadowOf(web).lastAdditionalHttpHeaders["API_KEY"])

        val retry = item.findViewById<View>(R.id.WEBVIEW_TRY_AGAIN)
        assertEquals(View.GONE, retry.visibility)
        // Reports a failed load of the expected URL through the web view's own client, with an
        // error code and description.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", url)
        assertEquals(View.VISIBLE, retry.visibility)
        // After the failure the page content is replaced by an inline error text loaded through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("could not be loaded"))
        retry.performClick()
        // Retry must reload the original address rather than the error text, and hide the button
        // again.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, retry.visibility)
    }
}
