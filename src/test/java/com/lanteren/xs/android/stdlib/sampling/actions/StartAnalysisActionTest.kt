/*
 * Checks that StartAnalysisAction builds its request URL from the participant info stored as JSON
 * in the default shared preferences. The test stores a RestClient.ProbandInfo, then sets the
 * target URL and addMetadata on the action and initialises it as a node. It expects the server URL
 * percent-encoded exactly once, followed by the study and participant IDs, in the "URL" entry of
 * the action's input data.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.raltalor.collect.android.activities.ItemForms
import org.robolectric.RobolectricTestRunner

/** The analysis request carries the participant's data as the web page item sends it. */
@RunWith(RobolectricTestRunner::class)
class StartAnalysisActionTest {

    private val app = ApplicationProvider.getApplicationContext<lanterenXS>()

    @After
    fun stopKoin() = ItemForms.stopApp()

    @Test
    fun theRequestNamesTheParticipantsServerEncodedOnce() {
        // The last two values, "70" and "6", come back as studyId and participantId in the
        // expected URL.
        val info = RestClient.ProbandInfo("token-6", "refresh", "http://127.0.0.1:8080/api/v2", "70", "6")
        // commit writes synchronously, so the info is stored before init reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("proband_info", Gson().toJson(info)).commit()
        val action = StartAnalysisAction().apply { mUrl = "https://analysis.example/run"; addMetadata = true }
        action.setContext(app)
        action.setID(1)
        action.init()
        // Encoded once, ':' becomes %3A and '/' becomes %2F; encoding twice would turn them into
        // %253A and %252F, and the assertion would fail.
        assertEquals("https://analysis.example/run?server=http%3A%2F%2F127.0.0.1%3A8080%2Fapi%2Fv2&studyId=70&participantId=6",
            action.inputData.getString("URL"))
    }
}
