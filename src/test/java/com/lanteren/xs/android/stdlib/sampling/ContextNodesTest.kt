/*
 * Tests the location, beacon and audio-classifier flow nodes, each fed through the Android service
 * it binds, under Robolectric. setUp loads the example study from a test resource into a new
 * StudyDatabaseHelper and clears the folder the beacon log writes to. It also starts the sampling
 * Koin container with that helper plus a PermissionUtil and grants location permissions; tearDown
 * stops Koin and closes the helper. node() gives a node the context and an ID and initialises it,
 * statesOf() records its state changes, and a true source state activates it while a false one
 * stops it. The location tests bind a LocationService built here and push locations through the
 * shadow LocationManager, idling the main looper after each one.
 */
package com.lanteren.xs.android.stdlib.sampling

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.SamplingKoin
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.sampling.conditions.LocationStateCondition
import com.lanteren.xs.android.stdlib.sampling.conditions.LocationStaticCondition
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogBeaconCount
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService
import com.lanteren.xs.android.stdlib.sampling.triggers.LocationChangedTrigger
import com.lanteren.thirdparty.apps.audioclassifier.AudioClassifierApp
import com.lanteren.xs.android.stdlib.sampling.actions.AudioClassifierAction
import java.io.File
import java.time.Duration
import org.altbeacon.beacon.Beacon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The context nodes, each fed through the service it binds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContextNodesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var helper: StudyDatabaseHelper
    private lateinit var unisensDir: File
    /**
     * One wall-clock base shared by all the locations of a test, so their times differ by exactly
     * the seconds passed in.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        helper = StudyDatabaseHelper(context)
        val studyFile = File(context.filesDir, "CurrentStudy.xml")
        // Copies the bundled study into CurrentStudy.xml under the files dir, whose path Populate
        // is then given.
        javaClass.getResourceAsStream("/example-study.xml")!!.use { input -> studyFile.outputStream().use { input.copyTo(it) } }
        XML2DatabasePopulator().Populate(context, studyFile.path, helper)
        unisensDir = File(context.getExternalFilesDir(""), "unisens_42_7")
        // The folder is cleared first so the CSV read at the end holds only the rows written by
        // this test.
        unisensDir.deleteRecursively()
        SamplingKoin.start(context, helper)
        // Loaded after SamplingKoin.start so the module joins the container that is already
        // running.
        loadKoinModules(module { single { PermissionUtil() } })
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    @After
    fun tearDown() {
        SamplingKoin.stop()
        helper.close()
    }

    /**
     * The context and ID are set before init is called, in that order for every node.
     */
    private fun <T : FlowNode> node(n: T, id: Int): T { n.setContext(context); n.setID(id); n.init(); return n }

    /**
     * Keeps only the boolean state of each change, in the order the changes arrive.
     */
    private fun statesOf(node: FlowNode) = mutableListOf<Boolean>().also { states ->
        node.setOnStateChangedListener { _, state, _ -> states.add(state) }
    }

    /** The location service as the nodes bind it; returns a feed of fixes to it through the LocationManager. */
    private fun locationService(): (Double, Long) -> Unit {
        val service = Robolectric.buildService(LocationService::class.java).create().get()
        // Binding to LocationService by component name returns this instance's binder, so the
        // nodes talk to the service built here.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, LocationService::class.java), service.onBind(null))
        val manager = shadowOf(context.getSystemService(LocationManager::class.java))
        // Latitude stays at 49°, where 0.001° of longitude is about 73 m, so a step of 0.005° is
        // about 365 m, 0.01° about 730 m and 0.02° about 1.46 km.
        return { longitude, seconds ->
            manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 49.0; this.longitude = longitude; accuracy = 10f; time = now + seconds * 1000
                // Both clocks advance by the same number of seconds, so wall time and elapsed
                // realtime agree on the spacing between locations.
                elapsedRealtimeNanos = (1000 + seconds) * 1_000_000_000L
            })
            // Idling runs whatever the simulated location posted to the main looper before the
            // test looks at the states.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aFixFartherThanTheDistanceFiresTheLocationChangedTrigger() {
        val fix = locationService()
        val trigger = node(LocationChangedTrigger(), 1)
        val states = statesOf(trigger)
        trigger.onSourceStateChanged(null, true, null)
        // Idling here lets the binding made on activation complete before the first location is
        // sent.
        shadowOf(Looper.getMainLooper()).idle()

        fix(8.400, 0)   // the reference
        fix(8.405, 30)  // about 370 m away
        // A distance of about 365 m does not fire the trigger.
        assertEquals(emptyList<Boolean>(), states)
        fix(8.420, 60)  // about 1.5 km away
        // The trigger reports a pulse, true followed at once by false.
        assertEquals(listOf(true, false), states)
        trigger.onSourceStateChanged(null, false)
    }

    @Test
    fun fixesWithinTheRadiusOverTheDurationMakeTheLocationStatic() {
        val fix = locationService()
        // A radius of 100 m and a duration of 60 s.
        val condition = node(LocationStaticCondition(), 2).apply { radius = 100; duration = 60 }
        val states = statesOf(condition)
        condition.onSourceStateChanged(null, true, null)
        shadowOf(Looper.getMainLooper()).idle()

        // Offsets of 1e-6° per second add up to at most 40e-6°, about 3 m, well inside the radius,
        // but only 40 s have passed.
        for (seconds in listOf(0L, 20L, 40L)) fix(8.4 + seconds * 1e-6, seconds)
        assertEquals(emptyList<Boolean>(), states)
        // 61 s after the first location and still within 100 m of it, which is past the 60 s
        // duration.
        fix(8.4, 61)
        assertEquals(listOf(true), states)
        fix(8.41, 80)  // 730 m off
        assertEquals(listOf(true, false), states)
        condition.onSourceStateChanged(null, false)
    }

    @Test
    fun theStationaryConditionFollowsTheLocationServicesStateMachine() {
        val fix = locationService()
        val condition = node(LocationStateCondition(), 5)
        val states = statesOf(condition)
        condition.onSourceStateChanged(null, true, null)
        shadowOf(Looper.getMainLooper()).idle()

        fix(8.4, 0)
        // 0.0001° of longitude is about 7 m, so this location stays near the first one.
        fix(8.4001, 60)
        assertEquals(emptyList<Boolean>(), states)
        fix(8.4, 120)  // 120 s within 100 m
        assertEquals(listOf(true), states)
        fix(8.41, 130)  // 730 m off
        assertEquals(listOf(true, false), states)
        condition.onSourceStateChanged(null, false)
    }

    @Test
    fun theBeaconsOfAScanAreFilteredCountedAndLogged() {
        val service = Robolectric.buildService(BeaconService::class.java).create().get()
        // The same binding technique as for LocationService, so scans passed to this instance
        // reach the node.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, BeaconService::class.java), service.onBind(null))
        // Two parser types are accepted, and ID1 must match the regular expression anchored at its
        // start.
        val log = node(LogBeaconCount(), 3).apply { beaconType = "ibeacon, altbeacon"; regularExpressionId1 = "^2f234454" }
        log.onSourceStateChanged(null, true, null)
        shadowOf(Looper.getMainLooper()).idle()

        fun beacon(parser: String, id1: String) =
            Beacon.Builder().setParserIdentifier(parser).setId1(id1).setId2("1").setId3("2").build()
        // Only the first two beacons pass both the type and the ID1 filter, so the scan counts 2.
        service.onBeacons(listOf(
            beacon("ibeacon", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"),
            beacon("altbeacon", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa7"),
            beacon("ibeacon", "11111111-cf6d-4a0f-adf2-f4911ba9ffa6"),   // other ID1
            beacon("gaen", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa8")))     // type not asked for
        // The scan that follows deactivation must not be logged, so the file holds a single row.
        log.onSourceStateChanged(null, false)
        service.onBeacons(listOf(beacon("ibeacon", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")))

        // Everything up to the first semicolon of each line is dropped before comparing, leaving
        // "count;2".
        assertEquals(listOf("count;2"), File(unisensDir, "NearbyDevicesCount.csv").readLines().map { it.substringAfter(';') })
    }

    @Test
    fun theAudioClassifierActionPulsesWhenTheClassifierAppIsDone() {
        // The classifier is set to run for 30 seconds.
        val action = node(AudioClassifierAction(), 4).apply { classifierDuration = 30 }
        val states = statesOf(action)
        action.onSourceStateChanged(null, true, null)
        // The app (its stand-in) gets the start data and answers through the node's intent once the 30 s are over.
        AudioClassifierApp().onReceive(context, shadowOf(context).broadcastIntents.last())
        // After 29 s no reply has been started; one more second reaches the full 30 s and the
        // reply is started as a service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(null, shadowOf(context).nextStartedService)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val reply = shadowOf(context).nextStartedService
        // The reply's destination is the node's ID 4, which routes it back to this action.
        assertEquals(4, reply.getIntExtra("destination", -1))

        action.onBroadcastReceived(reply, false)  // as SamplingService hands it on
        // The action reports a pulse, true followed at once by false.
        assertEquals(listOf(true, false), states)
    }
}
