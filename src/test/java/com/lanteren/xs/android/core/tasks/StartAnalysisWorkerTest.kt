/*
 * Drives StartAnalysisWorker by hand against a loopback HTTP server. The worker helper builds a
 * new worker on each call with a chosen run attempt. The first test checks two things: the request
 * body is the MUTABLE_VALUES string as given, and each top-level field of the JSON reply becomes
 * an output entry holding a one-key JSON object. The second test checks that a server error gives
 * retry at one attempt count and failure at the next, against NUMBER_OF_RETRIES.
 */
package com.lanteren.xs.android.core.tasks

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartAnalysisWorkerTest {

    /** The worker as WorkManager makes it, a new one for each run attempt. */
    private fun worker(input: Data, runAttempt: Int = 0): StartAnalysisWorker {
        // Each worker gets its own single-thread executor, used both directly and wrapped in a
        // WorkManagerTaskExecutor.
        val executor = Executors.newSingleThreadExecutor()
        return StartAnalysisWorker(ApplicationProvider.getApplicationContext(), WorkerParameters(UUID.randomUUID(),
            input, emptyList(), WorkerParameters.RuntimeExtras(), runAttempt, 0, executor, WorkManagerTaskExecutor(executor),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> throw UnsupportedOperationException() },
            { _, _, _ -> throw UnsupportedOperationException() }))
    }

    @Test
    fun theWorkerSendsTheMutableValuesAndHandsEachAnswerOnAsTheActionReadsIt() {
        // Written on the server's handler thread and read only after doWork has returned its
        // result.
        var received = ""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/analysis") { exchange ->
            received = exchange.requestBody.readBytes().decodeToString()
            // Steps is a JSON number here, but the output holds it as the string "120", so numbers
            // come out as strings.
            val body = """{"Mood":"3","Steps":120}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val input = Data.Builder().putString("URL", "http://127.0.0.1:${server.address.port}/analysis")
                .putString("MUTABLE_VALUES", """{"Day":"2"}""").build()
            // MUTABLE_VALUES is the only payload; the assertion below expects it as the request
            // body unchanged.
            val output = worker(input).doWork().outputData
            assertEquals("""{"Day":"2"}""", received)
            // StartAnalysisAction reads each value as a JSON object whose first key names the variable.
            assertEquals("3", JSONObject(output.getString("Mood")!!).getString("Mood"))
            assertEquals("120", JSONObject(output.getString("Steps")!!).getString("Steps"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aFailingAnalysisIsRetriedAsOftenAsAllowedThenFails() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/analysis") { exchange ->
            exchange.sendResponseHeaders(500, 4)
            exchange.responseBody.use { it.write("busy".toByteArray()) }
        }
        server.start()
        try {
            val input = Data.Builder().putString("URL", "http://127.0.0.1:${server.address.port}/analysis")
                .putInt("NUMBER_OF_RETRIES", 1).build()
            // With NUMBER_OF_RETRIES 1, run attempt 1 still yields retry, while attempt 2 yields
            // failure.
            assertEquals(ListenableWorker.Result.retry(), worker(input, 1).doWork())
            assertEquals(ListenableWorker.Result.failure(), worker(input, 2).doWork())
        } finally {
            server.stop(0)
        }
    }
}
