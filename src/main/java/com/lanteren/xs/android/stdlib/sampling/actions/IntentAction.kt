/*
 * When its source turns on, builds an Android intent from the configured action and data and
 * dispatches it according to type: start an activity, send a broadcast, start or stop a service,
 * or launch an app by package name. Type matching ignores case, and an unrecognised type
 * dispatches nothing. After dispatching, or failing to, the node triggers its sinks in every case.
 * Failures that are caught are reported with long toasts instead of being thrown.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.utils.showToast

import java.net.URISyntaxException

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

@FlowNodeAnnotation(name = "Send Intent", category = "Development", description = "This action executes an android intent operation. An Android intent is an abstract description of an operation to be performed.", visibility = Level.ALPHA, weight = "2010")
open class IntentAction : Action(), KoinComponent {

    /**
     * For the "App" type, this value is used as a package name rather than an intent action.
     */
    @FlowNodePropertyAnnotation(name = "Action", description = " The general action to be performed, such as 'android.intent.action.VIEW'.", helpUrl = "http://developer.android.com/reference/android/content/Intent.html", defaultValue = "com.yourApp.YourReceiverName", visibility = Level.ALPHA,
        validation = "required:true")
    @JvmField
    var action: String? = "com.yourApp.YourReceiverName"

    /**
     * Empty or null means the intent carries no data.
     */
    @FlowNodePropertyAnnotation(name = "Data", description = "The data to operate on, such as a web url.", helpUrl = "http://developer.android.com/reference/android/content/Intent.html", defaultValue = "", visibility = Level.ALPHA)
    var data: String? = ""

    @FlowNodePropertyAnnotation(name = "Type", description = "The type of intent [App, Activity, Broadcast, StartSerice or StopService].", helpUrl = "http://developer.android.com/reference/android/content/Intent.html",
            visibility = Level.ALPHA, defaultValue = "Broadcast", validation = "required:true, oneOf: [\"App\", \"Activity\", \"Broadcast\", \"StartService\", \"StopService\"]")
    var type: String? = "Broadcast"

    /**
     * Nothing to prepare; all work happens per source change.
     */
    override fun init() {}

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // The node's context (the sampling service) reaches the application context and the toasts
        val xs: Context = context

        if (sourceState) {
            // Built from the action alone; replaced below when data is set.
            var intent = Intent(action)
            // Data is first parsed as an intent URI, which can carry extras, a component or flags.
            // The configured action then overrides any action the URI named. If parsing throws,
            // the raw string becomes the intent's data URI.
            if (data != null && data != "") {
                try {
                    intent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME)
                    intent.action = action
                } catch (e: URISyntaxException) {
                    intent = Intent(action, Uri.parse(data))
                }
            }
            // NEW_TASK is required when starting an activity from a non-activity context.
            // Assigning the flags replaces any flags parsed from the data URI.
            if (type.equals("Activity", ignoreCase = true)) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    xs.applicationContext.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    xs.showToast("Activity " + action + " not found.", Toast.LENGTH_LONG)
                }
            } else if (type.equals("Broadcast", ignoreCase = true)) {
                // Unlike the other branches, a failure here is not caught.
                xs.applicationContext.sendBroadcast(intent)
            } else if (type.equals("StartService", ignoreCase = true)) {
                // A SecurityException is shown as a toast; the node still triggers.
                try {
                    xs.applicationContext.startService(intent)
                } catch (e: SecurityException) {
                    xs.showToast("Security exception starting " + action + ". " + e.message, Toast.LENGTH_LONG)
                }
            } else if (type.equals("StopService", ignoreCase = true)) {
                try {
                    xs.applicationContext.stopService(intent)
                } catch (e: SecurityException) {
                    xs.showToast("Security exception stopping " + action + ". " + e.message, Toast.LENGTH_LONG)
                }
            } else if (type.equals("App", ignoreCase = true)) {
                // Throws when action is null. The intent built from action and data is ignored in
                // this branch.
                val launchIntent = context.packageManager.getLaunchIntentForPackage(action!!)
                if (launchIntent != null) {
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    xs.applicationContext.startActivity(launchIntent)
                } else
                    xs.showToast("App " + action + " not found.", Toast.LENGTH_LONG)
            }
            // Runs whether or not the dispatch succeeded.
            trigger()
        }
    }
}
