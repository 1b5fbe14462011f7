/*
 * doWork makes one POST per run from the worker's input data: a JSON body with the phone number,
 * and headers with the API key and Basic credentials built from username and password. The
 * response code picks the Result. A 2xx code succeeds and a 4xx code fails with the code and error
 * body as output. Any other code, or an IOException, goes through retryOrFail, which compares
 * WorkManager's runAttemptCount with the NUMBER_OF_RETRIES input.
 */
package com.lanteren.xs.android.core.tasks

import android.content.Context
import android.util.Base64
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends an alarm for the participant (PHONE_NUMBER) to a Composio server: a JSON POST to URL with the API key and
 * the user's basic authentication. A refusal (4xx) fails with the server's text under USER_ERROR_KEY; server and
 * network errors are retried NUMBER_OF_RETRIES times.
 */
class ComposioWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // A missing NUMBER_OF_RETRIES means 0, so a failed first attempt (runAttemptCount 0) fails
        // at once. With 3, the attempts counted 0, 1 and 2 retry and the fourth fails.
        val retries = inputData.getInt(NUMBER_OF_RETRIES, 0)
        return try {
            val connection = URL(inputData.getString(URL)).openConnection() as HttpURLConnection
            try {
                val credentials = inputData.getString(USERNAME) + ":" + inputData.getString(PASSWORD)
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("x-api-key", inputData.getString(API_KEY))
                // NO_WRAP keeps the Base64 text on one line, as a header value must be.
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP))
                connection.outputStream.use {
                    it.write(JSONObject().put("phoneNumber", inputData.getString(PHONE_NUMBER)).toString().toByteArray())
                }
                val code = connection.responseCode
                when (code) {
                    in 200..299 -> {
                        // The success body is not read. Closing its stream lets the connection be
                        // released, and an error while closing does not change the result.
                        runCatching { connection.inputStream.close() }
                        Result.success()
                    }
                    in 400..499 -> {
                        // A 4xx with no error body leaves just the code, for example "404" after
                        // trim.
                        val text = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                        Result.failure(Data.Builder().putString(USER_ERROR_KEY, "$code $text".trim()).build())
                    }
                    else -> retryOrFail(retries)
                }
            } finally {
                // Runs on every way out of the inner try, including when writing or reading
                // throws.
                connection.disconnect()
            }
        } catch (e: IOException) {
            Timber.e(e)
            retryOrFail(retries)
        }
    }

    private fun retryOrFail(retries: Int) = if (runAttemptCount < retries) Result.retry() else Result.failure()

    companion object {
        const val URL = "URL"
        const val API_KEY = "API_KEY"
        const val USERNAME = "Username"
        const val PASSWORD = "PASSWORD"
        const val PHONE_NUMBER = "PHONE_NUMBER"
        const val NUMBER_OF_RETRIES = "NUMBER_OF_RETRIES"
        const val USER_ERROR_KEY = "USER_ERROR_KEY"
    }
}
