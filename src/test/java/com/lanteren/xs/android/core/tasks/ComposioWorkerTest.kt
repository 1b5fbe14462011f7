/*
 * Runs ComposioWorker by calling doWork directly, with no WorkManager scheduling, against an
 * in-process HTTP server bound to a free loopback port. The server records each request body. It
 * answers 401 with a text body unless the x-api-key header equals "key". The first run checks that
 * the worker posts only the PHONE_NUMBER input as a JSON body and succeeds. The second checks that
 * a refused key ends in failure, with the status code and response text joined in USER_ERROR_KEY.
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComposioWorkerTest {

    @Test
    fun theAlarmIsSentForTheParticipantAndARefusalComesBackAsTheUsersError() {
        val bodies = mutableListOf<String>()
        // Port 0 lets the system pick a free port, and the URL input reads it back from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/alarm") { exchange ->
            bodies.add(exchange.requestBody.readBytes().decodeToString())
            // A missing header makes getFirst return null, which also differs from "key" and so is
            // refused.
            val refused = exchange.requestHeaders.getFirst("x-api-key") != "key"
            val body = (if (refused) "unknown api key" else "ok").toByteArray()
            // The length is given up front as the byte count, so the worker reads exactly these
            // bytes.
            exchange.sendResponseHeaders(if (refused) 401 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The WorkerParameters are built by hand with run attempt 0 and generation 0, and one
            // single-thread executor serves as both background and task executor. The last two
            // lambdas are the progress and foreground updaters; they throw, so any call to them
            // fails the run.
            fun run(apiKey: String): ListenableWorker.Result {
                val input = Data.Builder().putString("URL", "http://127.0.0.1:${server.address.port}/alarm")
                    .putString("API_KEY", apiKey).putString("Username", "u").putString("PASSWORD", "p")
                    .putString("PHONE_NUMBER", "sid42pid7").putInt("NUMBER_OF_RETRIES", 5).build()
                val executor = Executors.newSingleThreadExecutor()
                return ComposioWorker(ApplicationProvider.getApplicationContext(), WorkerParameters(UUID.randomUUID(),
                    input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor, WorkManagerTaskExecutor(executor),
                    WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> throw UnsupportedOperationException() },
                    { _, _, _ -> throw UnsupportedOperationException() })).doWork()
            }

            assertTrue(run("key") is ListenableWorker.Result.Success)
            // Username and PASSWORD are inputs too, yet the body must equal exactly this object
            // holding only the phone number.
            assertEquals("""{"phoneNumber":"sid42pid7"}""", bodies[0])
            val refused = run("other")
            assertTrue(refused is ListenableWorker.Result.Failure)
            // Status and response text are joined by one space: 401 and "unknown api key" give
            // "401 unknown api key".
            assertEquals("401 unknown api key", refused.outputData.getString("USER_ERROR_KEY"))
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0)
        }
    }
}
