/*
 * Reports this device's ID, app version, Firebase token and a derived sampling status to the
 * server as a WorkManager background job. doWork reads state from the application singleton on the
 * IO dispatcher, builds a device-update request and suspends until the asynchronous REST callback
 * resumes it with a result. Network and unexpected errors go through retryOrFail, which turns a
 * per-instance counter into retry or failure.
 */
package com.lanteren.xs.android.core.tasks

import android.content.Context
import android.util.Log.DEBUG
import android.util.Log.ERROR
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.firebase.iid.FirebaseInstanceId
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestClient
import com.lanteren.xs.android.core.utils.rest.RestRequest
import com.lanteren.xs.android.core.utils.rest.RestRequest.DeviceStatus
import com.lanteren.xs.android.core.utils.rest.RestResponse
import java.io.IOException
import java.io.UnsupportedEncodingException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/** This worker updates the lanteren XS server with
 * the current XS state:
 *    * device ID
 *    * app version
 *    * status (running, paused, finished)
 *    * Firebase instance token
 */
class UpdateDeviceWorker(context: Context, workerParams: WorkerParameters):
        CoroutineWorker(context, workerParams) {

    /**
     * Starts from WorkManager's run attempt count, which is 0 on the first run, and retryOrFail
     * increments it.
     */
    private var retryCount = workerParams.runAttemptCount
    private val MAX_RETRY_COUNT = 5

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val instance = lanterenXS.getInstance()
        // Without proband info there is nothing to report, so the job fails outright instead of
        // retrying.
        if (instance.probandInfo == null) return@withContext  Result.failure()
        val deviceID = instance.deviceID
        val appVersion = instance.appVersion
        val firebaseInstanceId = FirebaseInstanceId.getInstance().token

        // A stopped worker returns success without sending anything.
        if(isStopped) return@withContext Result.success()

        val deviceStatus =
                if (instance.isCoupled) {
                    when {
                        instance.isSamplingRunning -> DeviceStatus.running
                        instance.isCoupled && !instance.isSamplingRunning -> DeviceStatus.paused
                        else -> DeviceStatus.finished
                    }
                } else {
                    // In this branch isCoupled is false, so the paused case cannot match and the
                    // status is always finished.
                    when {
                        instance.isCoupled && !instance.isSamplingRunning -> DeviceStatus.paused
                        else -> DeviceStatus.finished
                    }
                }

        Timber.log(DEBUG, "Sending device info to server")

        try {
            // Bridges the callback API into the coroutine: doWork stays suspended until one of the
            // callback branches below calls resume with the job's result.
            suspendCoroutine<Result> { continuation ->
                val request = RestRequest.getRequestForDeviceUpdate(deviceID, firebaseInstanceId, appVersion.toString(), deviceStatus)
                lanterenXS.getInstance().restClient.sendAsync(request, object : RestClient.AsyncRequestCallback {
                    override fun onSuccess(request: RestRequest, response: RestResponse) {
                        response.consume()
                        continuation.resume(Result.success())
                    }
                    override fun onError(e: Exception) {
                        // Encoding errors fail at once, while IO and other errors go through
                        // retryOrFail.
                        if (e is UnsupportedEncodingException) {
                            Timber.log(ERROR, e)
                            continuation.resume(Result.failure())
                        }
                        else if (e is IOException) {
                            Timber.log(ERROR, "Could not update device status on lanterenXS server!")
                            continuation.resume(retryOrFail())
                        }
                        else {
                            Timber.log(ERROR, e, "Could not update device status on lanterenXS server! ${e.message}")
                            continuation.resume(retryOrFail())
                        }
                    }
                })
            }
        }
        catch (e: Exception) {
            Timber.log(ERROR, e, "Could not update device status on lanterenXS server! ${e.message}")
            retryOrFail()
        }
    }

    /**
     * With retryCount starting at the run attempt count and MAX_RETRY_COUNT 5, the first five
     * attempts return retry and the sixth returns failure.
     */
    internal fun retryOrFail(): Result {
        val result =
                if (retryCount < MAX_RETRY_COUNT) Result.retry()
                else {
                    Timber.e("Tried $MAX_RETRY_COUNT times but can't upload!")
                    Result.failure()
                }
        // The counter is incremented after the decision is made, so each call counts once. For
        // example, a count of 4 gives retry and becomes 5, and the next call gives failure.
        retryCount++
        return result
    }

}
