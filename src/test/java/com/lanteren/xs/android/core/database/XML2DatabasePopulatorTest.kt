/*
 * Loads the example study XML into a study database through XML2DatabasePopulator and reads it
 * back through the repositories and DAOs the app uses. Each test copies the resource into the
 * app's files folder first, so a test may rewrite that copy without touching the others. The tests
 * check one load and a load run twice, with an app-made warning stored between the loads. They
 * also check a study stripped of consent and variables, and a study whose lib version is no
 * number, which must fail and leave the first load in place.
 */
package com.lanteren.xs.android.core.database

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.database.model.FormProperty
import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.repository.FlowNodePropertyRepository
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import java.io.File
import java.sql.SQLException
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XML2DatabasePopulatorTest {

    /**
     * Opened fresh for each test and closed after it, so every populate call in a test writes to
     * the same database.
     */
    private lateinit var helper: StudyDatabaseHelper
    private lateinit var studyFile: File

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        helper = StudyDatabaseHelper(context)
        studyFile = File(context.filesDir, "CurrentStudy.xml")
        // The !! stops setUp at once if the example study is missing from the test resources.
        javaClass.getResourceAsStream("/example-study.xml")!!.use { input -> studyFile.outputStream().use { input.copyTo(it) } }
    }

    @After
    fun tearDown() = helper.close()

    /**
     * Each call parses the file as it is now, so a test can edit the file between calls.
     */
    private fun populate() =
        XML2DatabasePopulator().Populate(ApplicationProvider.getApplicationContext(), studyFile.path, helper)

    @Test
    fun theExampleStudyLoadsAndReadsBackAsTheCallersReadIt() {
        populate()

        val study = StudyRepository(helper.studyDao).getCurrentStudy()!!
        assertEquals("Example study", study.name)
        // Builds the name from the server id and the simple proband id, so "unisens_42_7" means 42
        // and 7.
        assertEquals("unisens_42_7", "unisens_" + study.serverId + "_" + study.probandSimpleId)
        // all is true for an empty list, so this passes as long as no stored lib is older than
        // 2426.
        assertTrue(helper.libDao.queryForAll().all { it.version >= 2426 })

        // The coupling task reads each form's download data this way.
        val form = helper.formDao.queryForAll().single()
        // Turns the form's property rows into a map keyed by name, so single values such as the
        // form id can be looked up.
        val properties = FormProperty.toHashMap(form.getProperties(helper))
        assertEquals("mood", properties["formID"])
        assertEquals("http://127.0.0.1:8080/forms/mood.xml", properties["downloadUrl"])

        val consent = InformedConsentRepository(helper.informedConsentDao)
        // A freshly loaded study has the consent row but not yet accepted.
        assertFalse(consent.isInformedConsentAccepted())
        consent.setInformedConsent(true)
        assertTrue(consent.isInformedConsentAccepted())
        assertTrue(helper.informedConsentDao.queryForAll().single().signatureRequired)

        val algorithm = AlgorithmRepository(helper.algorithmDao, helper.algorithmSensorDao).queryForId(4)!!
        assertEquals(listOf(UUID.fromString("00000206-4c61-6e74-6572-656e53656e73")), algorithm.characteristics)
        assertEquals(listOf("age", "threshold"), algorithm.algorithmVariables.map { it.variableName })
        val sensor = LanterenSensorRepository(helper.lanterenSensorDao, helper.algorithmSensorDao).getFirstSensorForAlgorithmId(4)!!
        assertEquals("00:11:22:33:44:55", sensor.sensorMac)

        assertEquals("Any", FlowNodePropertyRepository(helper.flowNodePropertyDao).getRetryBehaviour())
        // Each connection reads as a from-to pair: node 1 leads to both 2 and 5, each of which
        // leads on to one further node.
        assertEquals(listOf(1 to 2, 2 to 3, 1 to 5, 5 to 6), helper.flowNodeConnectionDao.queryForAll().map { it.from to it.to })
        assertEquals("SamplingDay=0", helper.variableDao.queryForAll().single().toString())
    }

    @Test
    fun loadingAgainReplacesTheDefinitionsAndKeepsWhatTheAppGathered() {
        populate()
        StudyWarningRepository(helper.warningDao).createOrUpdate(StudyWarning(StudyWarning.WarningType.DND))
        populate()

        // The counts equal those of one load, so loading again replaced these rows instead of
        // adding to them.
        assertEquals(1, helper.formDao.countOf())
        assertEquals(5, helper.formPropertyDao.countOf())
        assertEquals(1, helper.lanterenSensorDao.countOf())
        assertEquals(1, helper.algorithmSensorDao.countOf())
        assertEquals(1, helper.staticLocationDao.countOf())
        // Warnings are made by the app, not by the study file, and outlive the second load.
        assertNotNull(StudyWarningRepository(helper.warningDao).getStudyWarningForType(StudyWarning.WarningType.DND))
    }

    @Test
    fun aStudyWithoutConsentTextsOrVariablesStillGivesTheConsentRowAndSamplingDay() {
        // (?s) lets the dot match line breaks, so each alternative removes a whole element, from
        // its opening tag to its closing tag, across several lines.
        studyFile.writeText(studyFile.readText().replace(Regex("(?s)<informedConsent.*</informedConsent>|<variables>.*</variables>"), ""))
        populate()

        // SamplingDay=0 is still there with no variables element in the file.
        assertEquals("SamplingDay=0", helper.variableDao.queryForAll().single().toString())
        val consent = InformedConsentRepository(helper.informedConsentDao)
        consent.setInformedConsent(true)
        assertTrue(consent.isInformedConsentAccepted())
    }

    @Test
    fun aBrokenStudyFileLeavesTheDatabaseAsItWas() {
        populate()
        // The stdlib entry's version becomes "new", which cannot be read as a number. Its name
        // attribute is dropped along with it.
        studyFile.writeText(studyFile.readText().replace("<lib name=\"lanterenXS-stdlib\" version=\"2500\"/>", "<lib version=\"new\"/>"))
        try {
            populate()
            fail("a version that is no number must fail")
        } catch (e: SQLException) {
            assertTrue(e.cause is NumberFormatException)
        }
        // The study and the version 2500 from the first load are still stored, so the failed load
        // left the earlier rows as they were.
        assertEquals("Example study", StudyRepository(helper.studyDao).getCurrentStudy()!!.name)
        assertEquals(2500, helper.libDao.queryForAll().single().version)
    }
}
