/*
 * Sends an alarm to a server through ComposioWorker, which runs on the base class's
 * connected-network WorkManager request. The worker's input carries the configured URL,
 * credentials, API key, retry count and a sender id built from the study and proband ids. Work is
 * named after the URL, so a new alarm to the same server replaces an unfinished one. A succeeded
 * state triggers this node's sinks. A failed state shows a toast only when the worker left a user
 * error message.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.widget.Toast

import androidx.work.Data
import androidx.work.WorkInfo

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.tasks.ComposioWorker
import com.lanteren.xs.android.core.utils.ToastUtil

import timber.log.Timber

@FlowNodeAnnotation(
    name = "Composio Send Alarm",
    description = "This action will send an alarm to a composio server.",
    category = "Advanced",
    visibility = Level.DEVELOPER,
    weight = "2060"
)
open class ComposioAlarmAction : AbstractRestResponseAction<ComposioWorker>() {

    @FlowNodePropertyAnnotation(
        visibility = Level.DEVELOPER,
        name = "URL",
        description = "URL of composio server.",
        validation = "pattern: \"url\"",
        defaultValue = ""
    )
    var url: String? = ""

    @FlowNodePropertyAnnotation(
        visibility = Level.DEVELOPER,
        name = "Username",
        description = "Username from composio login.",
        defaultValue = "",
        validation = "required:true"
    )
    var userName: String? = ""

    @FlowNodePropertyAnnotation(
        visibility = Level.DEVELOPER,
        name = "Password",
        description = "Password from composio login.",
        defaultValue = "",
        validation = "required:true"
    )
    var password: String? = ""

    @FlowNodePropertyAnnotation(
        visibility = Level.DEVELOPER,
        name = "Api Key",
        description = "Api Key from composio.",
        defaultValue = "",
        validation = "required:true"
    )
    var apiKey: String? = ""

    @FlowNodePropertyAnnotation(
        visibility = Level.DEVELOPER,
        name = "Number of retries.",
        description = "Indicates how often the sending of the alarm should be retried if there are errors.",
        defaultValue = "5",
        validation = "required:true, digits:true"
    )
    /**
     * A null value is sent to the worker as 5.
     */
    var retryNum: Int? = 5

    // Sender identifier built from the study and proband ids
    private val phoneNumber = with(lanterenXS.getInstance().probandInfo) { "sid" + studyId + "pid" + probandId }

    /**
     * Built on every read, so the values current when the source fires are the ones scheduled.
     */
    override val inputData: Data
        get() = Data.Builder()
            .putString("URL", url)
            .putString("API_KEY", apiKey)
            .putString("Username", userName)
            .putString("PASSWORD", password)
            .putString("PHONE_NUMBER", phoneNumber)
            .putInt("NUMBER_OF_RETRIES", retryNum ?: 5)
            .build()

    /**
     * Throws when url is null. Alarms to the same URL share this name, which is what lets REPLACE
     * supersede a pending one.
     */
    override val uniqueWorkerName: String
        get() = url!!

    /**
     * Called for every state of the observed request; states other than SUCCEEDED and FAILED are
     * only logged.
     */
    override fun onChanged(value: WorkInfo?) {
        Timber.e("$id received new status $value")

        if (value?.state == WorkInfo.State.SUCCEEDED) {
            trigger()
        } else if (value?.state == WorkInfo.State.FAILED) {
            // Failures without a String under USER_ERROR_KEY end silently, and sinks are not
            // triggered.
            if (value.outputData.hasKeyWithValueOfType("USER_ERROR_KEY", String::class.java)) {
                ToastUtil.showToast(context, value.outputData.getString("USER_ERROR_KEY").toString(), Toast.LENGTH_LONG)
            }
        }
    }
}
