/*
 * Runs InformedConsentPresenter with its sensor-coupling and third-party sub-presenters against
 * ConsentFlow, so the whole consent sequence is checked without any screens. Each step calls
 * triggerNavigation with the current destination id, then reads where the controller lands and the
 * arguments it carries. The end of the flow shows in ConsentFlow.finished, the stored consent row
 * and the signature files.
 */
package com.lanteren.xs.android.core.informedconsent

import android.app.Application
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.lanteren.thirdparty.AudioClassifierInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorsPresenter
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentPresenter
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentThirdPartyAppPresenter
import com.lanteren.xs.android.core.informedconsent.views.InformedConsentCoupleSensorsView
import com.lanteren.xs.android.core.informedconsent.views.InformedConsentThirdPartyAppView
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The main consent flow as InformedConsentActivity runs it: the FAB passes the screen's id to the presenter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InformedConsentFlowTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var helper: StudyDatabaseHelper
    /**
     * The signature is written to tmp during the flow and is expected at png at the end, with tmp
     * gone.
     */
    private val tmp by lazy { File(context.cacheDir, "sig.tmp") }
    private val png by lazy { File(context.filesDir, "signature.png") }

    @Before
    fun setUp() {
        helper = StudyDatabaseHelper(context)
        val study = File(context.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { i -> study.outputStream().use { i.copyTo(it) } }
        XML2DatabasePopulator().Populate(context, study.path, helper)
    }

    @After
    fun tearDown() = helper.close()

    /**
     * Both sub-presenter views wrap the same flow, so every presenter navigates the one
     * controller.
     */
    private fun presenter(flow: ConsentFlow) = InformedConsentPresenter(
        flow,
        InformedConsentCoupleSensorsPresenter(InformedConsentCoupleSensorsView(flow), helper.algorithmDao),
        InformedConsentThirdPartyAppPresenter(InformedConsentThirdPartyAppView(flow), flow.getThirdPartyApps()),
        helper.informedConsentDao, tmp.path, png.path,
    )

    @Test
    fun theExampleStudyGoesThroughEachOfItsStepsAndStoresTheConsent() {
        val flow = ConsentFlow(context)
        val presenter = presenter(flow)
        // The app's consent HTML from the presenter becomes the start destination's argument.
        flow.start(presenter.lanterenInformedConsentHtml)
        assertTrue(flow.args.getString("lanterenInformedConsentHtml")!!.contains("stores your answers"))

        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.study_informed_consent_fragment, flow.at)
        assertTrue(flow.args.getString("studyInformedConsentHtml")!!.contains("Example study"))
        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.signature_fragment, flow.at)
        // A 4×4 PNG is written to the temporary signature path before the signature step is left;
        // at the end it is found at png.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, tmp.outputStream())
        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.permission_fragment, flow.at)
        assertArrayEquals(arrayOf<String>(), flow.args.getStringArray("permissions"))
        assertFalse("sensor coupling follows", flow.args.getBoolean("shouldFinish"))
        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.coupleSensorsIndexFragment, flow.at)
        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.coupleSensorsFragment, flow.at)
        assertEquals(4, flow.args.getInt("algorithmId"))
        assertTrue("the only algorithm is the last step", flow.args.getBoolean("shouldFinish"))
        assertFalse(flow.finished)

        // Triggering on the last coupling step ends the flow: finishAndStartSampling sets
        // finished, one accepted consent row is stored, and the signature ends up at png with tmp
        // deleted.
        presenter.triggerNavigation(flow.at)
        assertTrue(flow.finished)
        assertTrue(helper.informedConsentDao.queryForAll().single().accepted)
        assertTrue(png.exists())
        assertFalse(tmp.exists())
    }

    @Test
    fun eachThirdPartyAppGetsItsScreenAndTheLastOneFinishes() {
        // Two descriptions with distinct package names, so each screen's argument shows which app
        // it is for.
        val apps = listOf("a.first", "b.second").map {
            ThirdPartyDescription(it, "records audio", it, "Main", false, AudioClassifierInitialData())
        }
        val flow = ConsentFlow(context, apps)
        val presenter = presenter(flow)
        // The start HTML is empty because this test never reads it.
        flow.start("")
        // With sensor coupling skipped, leaving the coupling overview goes straight to the
        // third-party index.
        presenter.setShouldSkipSensorCoupling(true)
        flow.nav.navigate(R.id.action_coupleSensorOverview)

        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.thirdPartyAppIndexFragment, flow.at)
        presenter.triggerNavigation(flow.at)
        assertEquals(R.id.thirdPartyAppFragment, flow.at)
        assertTrue(flow.args.getString("thirdPartyAppDescription")!!.contains("a.first"))
        assertFalse(flow.args.getBoolean("shouldFinish"))
        // Each trigger on an app screen moves to the next app; the last screen carries
        // shouldFinish, and the trigger after it finishes the flow.
        presenter.triggerNavigation(flow.at)
        assertTrue(flow.args.getString("thirdPartyAppDescription")!!.contains("b.second"))
        assertTrue("the last app shows the finish button", flow.args.getBoolean("shouldFinish"))
        assertFalse(flow.finished)
        presenter.triggerNavigation(flow.at)
        assertTrue(flow.finished)
    }
}
