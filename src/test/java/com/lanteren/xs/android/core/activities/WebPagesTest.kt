/*
 * Checks the screens that show a page in a LanterenWebView. For a fixed page, the page helper
 * opens DisplayWebPageActivity with a title and URL and returns its inner WebView. The terms page
 * refuses other links, and the privacy policy loads them itself. For messages, the test first
 * loads the example study into the database and stores participant info as JSON in the default
 * preferences. It then checks that MessageActivity builds the messages URL from that info, sends
 * the token as Authorization and resets the unread count. Koin is unloaded and stopped after each
 * test.
 */
package com.lanteren.xs.android.core.activities

import android.content.Intent
import android.webkit.WebView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.ui.LanterenWebView
import com.lanteren.xs.android.core.utils.rest.RestClient
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens that show a page in a LanterenWebView: a fixed web page, and the participant's messages. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    private val app = ApplicationProvider.getApplicationContext<lanterenXS>()

    @After
    fun stopKoin() {
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    /**
     * Both page tests need the same setup, and the title check here also covers the screen's use
     * of the TITLE extra.
     */
    private fun page(url: String): WebView {
        val intent = Intent(app, DisplayWebPageActivity::class.java)
            .putExtra(DisplayWebPageActivity.TITLE, "Terms").putExtra(DisplayWebPageActivity.URL, url)
        val activity = Robolectric.buildActivity(DisplayWebPageActivity::class.java, intent).setup().get()
        assertEquals("Terms", activity.title)
        // The !! throws if the placeholder has not created its WebView by the end of setup.
        return activity.findViewById<LanterenWebView>(R.id.webViewPlaceholder).webView!!
    }

    @Test
    fun theTermsPageLoadsItsUrlAndFollowsNoLinks() {
        val web = page(DisplayWebPageActivity.TOS_URL)
        assertEquals(DisplayWebPageActivity.TOS_URL, shadowOf(web).lastLoadedUrl)
        // True means the client took the link over; an unchanged lastLoadedUrl afterwards shows
        // that it did not load the link.
        assertTrue("another page is refused", shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/"))
        assertEquals(DisplayWebPageActivity.TOS_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun thePrivacyPolicyFollowsLinksInsideTheView() {
        val web = page(DisplayWebPageActivity.PRIVACY_POLICY_URL)
        // Here the client also returns true, but it loads the link into the same view, as the new
        // lastLoadedUrl shows.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/"))
        assertEquals("https://elsewhere.example/", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun messagesAreLoadedWithTheParticipantsTokenAndMarkedRead() {
        val study = File(app.filesDir, "CurrentStudy.xml")
        // The study XML is copied into the files directory because the populator reads it from a
        // file path.
        javaClass.getResourceAsStream("/example-study.xml")!!.use { i -> study.outputStream().use { i.copyTo(it) } }
        XML2DatabasePopulator().Populate(app, study.path, app.dbHelper)
        // The base URL and the two ids are used to build the request path: with "70" and "6" the
        // expected URL ends in studies/70/probands/6/messages.
        val info = RestClient.ProbandInfo("token-6", "refresh", "http://127.0.0.1:8080/api/v2", "70", "6")
        // commit() writes synchronously, so the activity built next already reads the stored info.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("proband_info", Gson().toJson(info)).commit()
        // A nonzero count before opening shows that the screen itself sets it to 0.
        app.setAmountOfUnreadMessages(3)

        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val web = activity.findViewById<LanterenWebView>(R.id.web_view_message).webView!!
        assertEquals("http://127.0.0.1:8080/api/v2/studies/70/probands/6/messages", shadowOf(web).lastLoadedUrl)
        // The header carries the bare access token, with no scheme prefix.
        assertEquals("token-6", shadowOf(web).lastAdditionalHttpHeaders["Authorization"])
        assertEquals(0, app.amountOfUnreadMessages)
    }
}
