/*
 * Queues a background upload of collected results whenever the source node turns true, and fires
 * the trigger once that upload succeeds. init must run first to obtain the WorkManager and
 * repository; without them onSourceStateChanged enqueues nothing. Every request shares the unique
 * name "Upload", so a new one replaces the previous one and the observer moves to the newest
 * request. destroy detaches the observer and cancels the work.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.Manifest
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.upload.UploadRunnable
import com.lanteren.xs.android.core.database.model.repository.FlowNodePropertyRepository
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import timber.log.Timber
import java.util.concurrent.TimeUnit

@FlowNodeAnnotation(
    name = "Upload Results",
    description = "This action uploads the collected results to the server.",
    weight = "2030",
    category = "Forms",
    visibility = Level.BETA,
    web = true,
    ios = true,
    androidPermissions = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET]
)
class UploadAction : Action(), Observer<WorkInfo?> {

    @FlowNodePropertyAnnotation(
        name = "Automatic upload retry",
        description = "Retry upload automatically if no internet connection was available. " +
                "WARNING: All upload blocks will automatically using the highest choosen option. Please don't mix Wlan and Any (None will be ignored in the future). " +
                " Options [None, Wlan, Any]",
        defaultValue = "Wlan",
        visibility = Level.BETA,
        validation = "required:true, oneOf: [\"None\", \"Wlan\", \"Any\"]")
    var autoUpload = "Wlan"

    private var workManager: WorkManager? = null
    private var flowNodePropertyRepository: FlowNodePropertyRepository? = null
    private var workInfoLiveData: LiveData<WorkInfo>? = null

    /**
     * "Any" requires any connection, while "Wlan" and every other value require an unmetered one.
     */
    private fun getOneTimeWorkRequest(retryBehaviour: String): OneTimeWorkRequest {
        val networkType: NetworkType =
            when (retryBehaviour) {
                "Any" -> NetworkType.CONNECTED
                "Wlan" -> NetworkType.UNMETERED
                else -> NetworkType.UNMETERED
            }

        // The behaviour string is added as a tag. Linear backoff from one hour spaces retries one,
        // two, three hours apart, and so on. The input flags tell UploadRunnable to retry and not
        // to send events.
        return OneTimeWorkRequest.Builder(UploadRunnable::class.java)
            .addTag(retryBehaviour)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(networkType)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
            .setInputData(
                Data.Builder().putBoolean("enable_retry", true)
                    .putBoolean("enable_events", false)
                    .build()
            )
            .build()
    }

    override fun destroy() {
        super.destroy()
        // Registered with observeForever, so it must be removed here or it stays attached after
        // destroy.
        workInfoLiveData?.let { it.removeObserverOnMainThread(this) }
        workManager?.cancelUniqueWork("Upload")
        workInfoLiveData = null
    }

    override fun init() {
        workManager = WorkManager.getInstance(context.applicationContext)
        flowNodePropertyRepository = FlowNodePropertyRepository()
    }

    override fun onSourceStateChanged(source: FlowNode, sourceState: Boolean) {

        if (!sourceState) {
            return
        }

        // Falls back to "Any" when the repository is missing or returns null.
        val retryBehaviour = flowNodePropertyRepository?.getRetryBehaviour() ?: "Any"

        try {
            // The old request's observer is detached first, since REPLACE cancels that request.
            workManager?.let { workManager ->
                workInfoLiveData?.let { it.removeObserverOnMainThread(this) }
                val oneTimeWorkRequest = getOneTimeWorkRequest(retryBehaviour)

                workManager.enqueueUniqueWork(
                    "Upload",
                    ExistingWorkPolicy.REPLACE,
                    oneTimeWorkRequest
                )
                // Observes by request id, so only this request's status reaches onChanged.
                val liveData =
                    workManager.getWorkInfoByIdLiveData(oneTimeWorkRequest.id)
                workInfoLiveData = liveData
                liveData.observeForeverOnMainThread(this)
            }

        } catch (ex: Exception) {
            // An enqueue failure is only logged, and the action does not trigger.
            Timber.e(ex)
        }
    }

    override fun onChanged(value: WorkInfo?) {
        Timber.e("$id received new status $value")
        value?.let {
            // Failed, cancelled and retrying states are ignored, so a retried upload triggers once
            // it succeeds.
            if (it.state == WorkInfo.State.SUCCEEDED) {
                super.trigger()
            }
        }
    }
}
