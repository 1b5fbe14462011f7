/*
 * Runs a WorkManager job each time the node's source turns on, and passes the job's status to the
 * subclass. init gets the WorkManager from the application context, and must run before any source
 * change, or every `?.` call on it does nothing. On each true source state, the observer of the
 * previous request is dropped and a new one-off request is enqueued under the subclass's unique
 * name. The class then observes that request's WorkInfo, so updates reach the subclass's
 * onChanged. destroy removes the observer and cancels the unique work.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode

import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

abstract class AbstractRestResponseAction<T : ListenableWorker> : Action(), Observer<WorkInfo?> {

    var isExpedited: Boolean = false

    // Resolves the worker type T from the generic superclass of the concrete action
    @Suppress("UNCHECKED_CAST")
    private val workerClass: Class<T> by lazy {
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    abstract val inputData: Data
    abstract val uniqueWorkerName: String

    private var workManager: WorkManager? = null
    private var workInfoLiveData: LiveData<WorkInfo?>? = null

    /**
     * The request runs only while a network is connected. If the worker asks to retry, the linear
     * backoff waits 1, 2, 3… minutes on successive attempts.
     */
    private fun scheduleWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()


        val workRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(workerClass)
            .setInputData(inputData)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            .build()

        // REPLACE cancels unfinished work under the same name, so activating again before the last
        // request ends supersedes it.
        workManager?.enqueueUniqueWork(
            uniqueWorkerName,
            ExistingWorkPolicy.REPLACE,
            workRequest
        )

        // Observing by request id means only this request's states reach onChanged. The
        // registration is posted to the main thread, so it happens after this method returns.
        workManager?.getWorkInfoByIdLiveData(workRequest.id)?.let {
            workInfoLiveData = it
            it.observeForeverOnMainThread(this)
        }
    }

    override fun destroy() {
        super.destroy()
        // The removal is only posted, so a status already queued on the main thread can still
        // reach onChanged after destroy.
        workInfoLiveData?.removeObserverOnMainThread(this)

        workManager?.cancelUniqueWork(uniqueWorkerName)
        workInfoLiveData = null
    }

    override fun init() {
        workManager = WorkManager.getInstance(context.applicationContext)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // Both calls post to the main looper in order, so the old observer is detached before
            // the new request's LiveData is observed.
            workInfoLiveData?.removeObserverOnMainThread(this)
            scheduleWorker()
        }
    }

}
