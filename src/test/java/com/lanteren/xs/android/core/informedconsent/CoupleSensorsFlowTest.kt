/*
 * Builds InformedConsentCoupleSensorsActivity over the example study in a database helper that the
 * test owns, with the sampling Koin graph started on that helper. The tests check how a scan
 * result links a sensor to algorithm 4, how backing out unlinks it, when accept stays disabled,
 * and how the parameter view rebuilds its fields. The plain Application in @Config replaces the
 * manifest's application class; setUp and tearDown tie SamplingKoin's start and stop to the
 * helper's lifetime.
 */
package com.lanteren.xs.android.core.informedconsent

import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragment
import com.lanteren.xs.android.core.informedconsent.views.AlgorithmParameterView
import com.lanteren.xs.android.core.sampling.SamplingKoin
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Re-coupling the sensors: InformedConsentCoupleSensorsActivity shows the example study's one algorithm, the sensor
 * picked in the scan is linked to it, and backing out of the first algorithm unlinks the sensors again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoupleSensorsFlowTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var helper: StudyDatabaseHelper

    @Before
    fun setUp() {
        helper = StudyDatabaseHelper(context)
        val study = File(context.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { i -> study.outputStream().use { i.copyTo(it) } }
        XML2DatabasePopulator().Populate(context, study.path, helper)
        // Started after the database is filled, on the same helper the test reads.
        SamplingKoin.start(context, helper)
    }

    @After
    fun tearDown() {
        // Stopped before the helper is closed, the reverse of the order in setUp.
        SamplingKoin.stop()
        helper.close()
    }

    /**
     * Loaded by name and cast unchecked; if the class is missing, Class.forName throws when the
     * test instance is created.
     */
    @Suppress("UNCHECKED_CAST")
    private val type = Class.forName("com.lanteren.xs.android.core.informedconsent.activity.InformedConsentCoupleSensorsActivity")
        as Class<AppCompatActivity>

    @Test
    fun theScannedSensorIsLinkedToTheAlgorithmAndBackingOutUnlinksIt() {
        val activity = Robolectric.buildActivity(type).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The title names the example study's one algorithm.
        assertEquals("Settings for Heart rate", activity.title.toString())
        val host = activity.supportFragmentManager.findFragmentById(R.id.injection_nav_host_fragment)!!
        // single() fails unless the nav host holds exactly one fragment, the coupling screen.
        val screen = host.childFragmentManager.fragments.single() as InformedConsentCoupleSensorFragment

        // Passes a scan result as a bundle with SENSOR_NAME and SENSOR_MAC, the form the screen
        // takes from the sensor scan.
        screen.onNavigationResult(Bundle().apply {
            putString("SENSOR_NAME", "LANTEREN 1")
            putString("SENSOR_MAC", "00:11:22:33:44:55")
        })
        assertEquals("00:11:22:33:44:55", LanterenSensorRepository().getFirstSensorForAlgorithmId(4)!!.sensorMac)
        // A linked sensor on its own does not enable accept.
        assertFalse(activity.findViewById<android.view.View>(R.id.informedConsentAcceptButton).isEnabled)

        // Backing out of the first algorithm finishes the activity and removes the link just
        // stored.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(LanterenSensorRepository().getFirstSensorForAlgorithmId(4))
    }

    /** Picking another sensor that has the coupled sensor's name but its own MAC couples the new sensor. */
    @Test
    fun aSensorWithTheSameNameButAnotherMacReplacesTheCoupledOne() {
        val activity = Robolectric.buildActivity(type).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.injection_nav_host_fragment)!!
        val screen = host.childFragmentManager.fragments.single() as InformedConsentCoupleSensorFragment

        // the example study's sensor is coupled already
        assertEquals("Example sensor", LanterenSensorRepository().getFirstSensorForAlgorithmId(4)!!.sensorName)
        // Same name, different MAC: the stored link switches to the new MAC.
        screen.onNavigationResult(Bundle().apply {
            putString("SENSOR_NAME", "Example sensor")
            putString("SENSOR_MAC", "00:11:22:33:44:66")
        })
        assertEquals("00:11:22:33:44:66", LanterenSensorRepository().getFirstSensorForAlgorithmId(4)!!.sensorMac)
    }

    /** An algorithm without parameters has no fields to check; its accept button waits for the sensor check all the same. */
    @Test
    fun withoutParametersAcceptWaitsForTheSensorCheck() {
        // All parameter variables are deleted before the activity is built, so its algorithm has
        // no fields.
        helper.algorithmVariablesDao.delete(helper.algorithmVariablesDao.queryForAll())
        val activity = Robolectric.buildActivity(type).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<android.view.View>(R.id.informedConsentAcceptButton).isEnabled)
    }

    /** Building the parameter fields again shows only the new fields, and their values are the ones read back. */
    @Test
    fun parameterFieldsBuiltAgainReplaceTheOldOnes() {
        val activity = Robolectric.buildActivity(type).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val view = activity.findViewById<AlgorithmParameterView>(R.id.parameter_placeholder)
        val algorithm = helper.algorithmDao.queryForAll().single()
        // The child count before the rebuild; an equal count after it means the old fields were
        // replaced, not added to.
        val fields = view.childCount
        view.buildAlgorithmUI(helper.algorithmVariablesDao.queryForAll().map {
            // Each stored variable is copied with the value "99", so every rebuilt field reads
            // back "99"; the example study has two.
            AlgorithmVariable(it.variableName, it.description, "99", it.type, it.charUUID, algorithm)
        })
        assertEquals(fields, view.childCount)
        assertEquals(listOf("99", "99"), view.collectAlgorithmValues(algorithm).map { it.variableValue })
    }
}
