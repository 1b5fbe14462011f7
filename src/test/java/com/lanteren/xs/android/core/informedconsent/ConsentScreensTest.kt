/*
 * Opens InformedConsentActivity under Robolectric after loading the bundled example study into the
 * app's database and preferences, then exercises single steps of its navigation graph. Each test
 * jumps to a step by action id, clicks the shared accept button or a step's own controls, and
 * asserts the destination reached or the HTML that a step's web view loaded. Some steps depend on
 * system state the test sets up itself: a local HTTP server for the maker lookup, Settings
 * entries, shadow power and package managers, and activity results. The @After step clears the
 * global Koin context.
 */
package com.lanteren.xs.android.core.informedconsent

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.preference.PreferenceManager
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.content.pm.PackageInfoBuilder
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.CoupleActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.database.model.DBFlowNode
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.fragments.CoupleFragment
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentAccessibilityFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentArgs
import com.lanteren.xs.android.core.sampling.FlowManager
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationAccessService
import com.lanteren.xs.android.core.ui.LanterenWebView
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AbstractAudioClassifierFlowNode
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogAudioClassifier
import com.lanteren.xs.android.core.utils.DeviceInfoUtil
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** InformedConsentActivity's screens as lanterenXS opens it for the example study, whose consent is missing. */
@RunWith(RobolectricTestRunner::class)
class ConsentScreensTest {

    /**
     * Rebuilt in one test after more study data is written, so the activity getter reads whichever
     * controller is current.
     */
    private lateinit var screen: ActivityController<InformedConsentActivity>
    private val activity get() = screen.get()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        val study = File(app.filesDir, "CurrentStudy.xml")
        // The study is copied from test resources to the path the populator reads, then the flow
        // manager turns it into algorithms, permissions and third-party entries, all before the
        // activity is built.
        javaClass.getResourceAsStream("/example-study.xml")!!.use { i -> study.outputStream().use { i.copyTo(it) } }
        XML2DatabasePopulator().Populate(app, study.path, app.dbHelper)
        FlowManager(app, app.dbHelper).apply { parseAlgorithmsToDB(); parsePermissions(); parseThirdPartyAppNodes() }
        screen = Robolectric.buildActivity(InformedConsentActivity::class.java).setup()
    }

    @After
    fun stopKoin() {
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    private fun shownHtml(): String {
        // Idling first lets pending navigation and fragment transactions settle, so the child
        // fragment found is the step now shown.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container)!!
            .childFragmentManager.fragments[0]
        val web = screen.requireView().findViewById<LanterenWebView>(R.id.webViewPlaceholder).webView!!
        // Returns the last HTML handed to loadDataWithBaseURL, as recorded by Robolectric's web
        // view shadow; the !! calls throw if the step has no web view.
        return shadowOf(web).lastLoadDataWithBaseURL.data
    }

    /**
     * The steps used here share one accept-button id, so this clicks whichever step is showing.
     */
    private fun accept() = activity.findViewById<View>(R.id.informedConsentAcceptButton).performClick()

    private val at get() = Navigation.findNavController(activity, R.id.nav_host_fragment_container).currentDestination!!.id

    @Test
    fun theStudysConsentTextIsShownAndAcceptingGoesOn() {
        assertTrue(shownHtml().contains("stores your answers"))
        assertTrue(activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled)

        // The app's own consent text is accepted first, then the study's consent, which leads on
        // to the signature step.
        accept()
        assertEquals(R.id.study_informed_consent_fragment, at)
        assertTrue(shownHtml().contains("Example study"))
        accept()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.signature_fragment, at)
    }

    @Test
    fun skippingTheDeviceInformationGoesOnToSensorCoupling() {
        // Navigates straight to the device-information overview, bypassing the steps before it.
        Navigation.findNavController(activity, R.id.nav_host_fragment_container).navigate(R.id.action_showDeviceInformationOverview)
        assertTrue(shownHtml().isNotEmpty())
        activity.findViewById<View>(R.id.skip_device_information).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.coupleSensorsIndexFragment, at)
    }

    @Test
    fun aMakerWithAHighAwardLeadsThroughTheDeviceCompatibilityStep() {
        // The maker's entry, served on this machine where the Doki lookup is pointed.
        val entry = """{"award":4,"explanation":"Stops apps in the background.","user_solution":"Allow it."}""".toByteArray()
        // Port 0 lets the system pick a free port, which is read back from maker.address; the path
        // is the maker name lowercased with spaces turned into hyphens, so a maker "A B" would be
        // served at /a-b.json.
        val maker = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        maker.createContext("/${Build.MANUFACTURER.lowercase().replace(" ", "-")}.json") { exchange ->
            exchange.sendResponseHeaders(200, entry.size.toLong())
            exchange.responseBody.use { it.write(entry) }
        }
        maker.start()
        // The lookup's base URL is taken from this property, so it is set before the coupling
        // activity starts and cleared afterwards.
        System.setProperty("doki.url", "http://127.0.0.1:${maker.address.port}")
        try {
            // Coupling looks the phone's maker up before it reads the link (which is none here).
            Robolectric.buildActivity(CoupleActivity::class.java, Intent().putExtra(CoupleFragment.URL, "not a link")).setup()
            // The answer arrives asynchronously, so the loop alternates looper idling with real
            // sleeps until the device counts as suspicious or ten seconds pass; a timeout does not
            // fail here, but the step assertions below do.
            val end = System.currentTimeMillis() + 10_000
            while (!DeviceInfoUtil.isSuspiciousDevice(activity) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
        } finally {
            // Runs even if the wait throws, so no server or property remains for later tests.
            maker.stop(0)
            System.clearProperty("doki.url")
        }

        // With an empty permission list, accepting leads on from the permission step; with the
        // device now marked suspicious, the next step is the compatibility overview.
        Navigation.findNavController(activity, R.id.nav_host_fragment_container)
            .navigate(R.id.action_permissions, InformedConsentPermissionFragmentArgs(arrayOf()).toBundle())
        shadowOf(Looper.getMainLooper()).idle()
        accept()
        assertEquals(R.id.device_compatibility_overview_fragment, at)
        accept()
        assertEquals(R.id.device_compatibility_fragment, at)
        // The explanation from the served entry reaches the compatibility step's HTML.
        assertTrue(shownHtml().contains("Stops apps in the background."))
        accept()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.coupleSensorsIndexFragment, at)
    }

    @Test
    fun theAccessibilityStepListsTheFeaturesThatNeedIt() {
        // commit() writes synchronously, so the accessibility step finds the feature when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString("KEY_ACCESSIBILITY_FEATURES", "[{\"name\":\"Lock other apps\"}]").commit()
        Navigation.findNavController(activity, R.id.nav_host_fragment_container)
            .navigate(R.id.action_accessibilityPermission, InformedConsentAccessibilityFragmentArgs(true).toBundle())
        shadowOf(Looper.getMainLooper()).idle()
        // The web view is found by searching the whole window rather than through the nav host's
        // child fragment.
        val web = find(activity.window.decorView)!!.webView!!
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<li><b>Lock other apps</b></li>"))
    }

    @Test
    fun aStudyWithTheAudioClassifierAsksForTheAppInTheConsent() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        // A flow node for the audio classifier makes the study need that third-party app; the
        // parse runs before the package is installed and records the package under
        // KEY_THIRD_PARTY_APPS_ERROR.
        app.dbHelper.flowNodeDao.create(DBFlowNode(9, LogAudioClassifier::class.java.name))
        FlowManager(app, app.dbHelper).parseThirdPartyAppNodes()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("KEY_THIRD_PARTY_APPS_ERROR", "")!!
            .contains("com.lanteren.audioclassifier"))
        // The activity is built again so that it reads the third-party data written above.
        screen = Robolectric.buildActivity(InformedConsentActivity::class.java).setup()
        Navigation.findNavController(activity, R.id.nav_host_fragment_container).navigate(R.id.action_thirdPartyAppOverview)
        shadowOf(Looper.getMainLooper()).idle()

        accept()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.thirdPartyAppFragment, at)
        val shown = Navigation.findNavController(activity, R.id.nav_host_fragment_container).currentBackStackEntry!!.arguments!!
        assertTrue(shown.getString("thirdPartyAppDescription")!!.contains("\"thirdPartyName\":\"Audio Classifier\""))

        // Install row: the store opens; back with the app installed, accept still waits for the permission row.
        tapCheckBox(0)
        // The install row opens the store's details page for the package.
        assertEquals("market://details?id=${AbstractAudioClassifierFlowNode.PACKAGE}", shadowOf(app).nextStartedActivity.dataString)
        shadowOf(app.packageManager).installPackage(PackageInfoBuilder.newBuilder().setPackageName(AbstractAudioClassifierFlowNode.PACKAGE).build())
        // Pausing and resuming makes the step look at the installed state again.
        screen.pause().resume()
        assertFalse(activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled)
        // Permission row: the app's activity answers RESULT_OK; back on the step, accept ends the consent and starts sampling.
        tapCheckBox(1)
        // The permission row starts the app's PermissionActivity for a result; the result is
        // delivered while the activity is paused, as when coming back from another app.
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("${AbstractAudioClassifierFlowNode.PACKAGE}.PermissionActivity", asked.component!!.className)
        screen.pause()
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null)
        screen.resume()
        assertTrue(activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled)
        accept()
        assertTrue(activity.isFinishing)
        // Accepting the last step finishes the activity and stores exactly one consent row, marked
        // accepted.
        assertTrue(app.dbHelper.informedConsentDao.queryForAll().single().accepted)
    }

    /** Taps the n-th check box of the third-party step (a Compose screen) through its click action. */
    private fun tapCheckBox(n: Int) {
        // A short clock advance lets Compose lay out the step before its semantics are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The fragment's first child is the Compose root. Only toggleable nodes are counted, in
        // the semantics tree's order, so n is the check box's position among them. Invoking
        // OnClick directly needs no layout coordinates, and an n that is too large throws.
        val step = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container)!!
            .childFragmentManager.fragments[0].requireView() as ViewGroup
        (step.getChildAt(0) as RootForTest).semanticsOwner.getAllSemanticsNodes(true)
            .filter { SemanticsProperties.ToggleableState in it.config }[n].config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the permission step with the permissions the study asks for. */
    private fun openPermissionStep() {
        // setUp's parsePermissions stores the study's permissions as one semicolon-joined string;
        // an empty string would split into one empty entry.
        val permissions = PreferenceManager.getDefaultSharedPreferences(activity).getString("permissions", "")!!.split(";")
        Navigation.findNavController(activity, R.id.nav_host_fragment_container).navigate(R.id.action_permissions,
            InformedConsentPermissionFragmentArgs(permissions.toTypedArray(), false).toBundle())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePermissionStepShowsAndWaitsForOnlyWhatTheStudyNeeds() {
        openPermissionStep()
        val boxes = activity.findViewById<ViewGroup>(R.id.grantButtonLayout)
        // Only visible children are counted; hidden boxes belong to permissions the study does not
        // ask for.
        val shown = (0 until boxes.childCount).map { boxes.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map { it.id }
        // the study reads notifications; the other two boxes show on every phone
        assertEquals(setOf(R.id.grantNotificationAccess, R.id.grantNotificationPolicyAccess, R.id.disableBatteryOptimizations), shown.toSet())
        assertFalse(activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled)

        // Listing NotificationAccessService in the secure setting grants notification access; with
        // battery optimizations also ignored, the resumed step enables accept.
        Settings.Secure.putString(activity.contentResolver, "enabled_notification_listeners",
            ComponentName(activity, NotificationAccessService::class.java).flattenToString())
        shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
        screen.pause().resume()
        assertTrue(activity.findViewById<View>(R.id.informedConsentAcceptButton).isEnabled)
        accept()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(R.id.permission_fragment, at)
    }

    @Test
    fun dismissingTheSettingsDialogUnticksTheBoxAgain() {
        openPermissionStep()
        val box = activity.findViewById<CheckBox>(R.id.grantNotificationPolicyAccess)
        // The click happens while the box reads as pressed, as it would during a real tap.
        box.isPressed = true
        box.performClick()
        // Cancelling the settings dialog that the click opened must leave the box unticked.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(box.isChecked)
    }

    /**
     * Depth-first search that returns the first LanterenWebView in the tree, or null if there is
     * none.
     */
    private fun find(view: View): LanterenWebView? = view as? LanterenWebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
