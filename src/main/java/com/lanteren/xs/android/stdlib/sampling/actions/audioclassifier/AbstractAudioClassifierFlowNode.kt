package com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier

import android.content.Intent
import com.lanteren.thirdparty.AudioClassifierInitialData
import com.lanteren.thirdparty.AudioClassifierStartData
import com.lanteren.thirdparty.ThirdPartyStartData
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Runs the third-party "Audio Classifier" app: [startClassifier] broadcasts the session's start data to it, with an
 * intent back to this node (through SamplingService, an immutable PendingIntent); the app sends that intent when its
 * run is over, and [onClassifierFinished] follows. [stopClassifier] ends the session early.
 */
abstract class AbstractAudioClassifierFlowNode : FlowNode(), BroadcastReceivedListener {
    abstract var classifierRate: Int?
    abstract var classifierDuration: Int?
    abstract var saveEmbeddings: Boolean?

    private var sessionId: String? = null

    override fun init() {
    }

    fun startClassifier() {
        val session = "$id-${System.currentTimeMillis()}"
        sessionId = session
        val startData: ThirdPartyStartData =
            AudioClassifierStartData(session, (classifierDuration ?: 30).seconds, classifierRate ?: 1)
        context.sendBroadcast(Intent(ACTION_START).setPackage(PACKAGE)
            .putExtra(EXTRA_START_DATA, Json.encodeToString(startData))
            .putExtra(EXTRA_SAVE_EMBEDDINGS, saveEmbeddings == true)
            .putExtra(EXTRA_REPLY, pendingIntent))
    }

    fun stopClassifier() {
        sessionId?.let { context.sendBroadcast(Intent(ACTION_STOP).setPackage(PACKAGE).putExtra(EXTRA_SESSION_ID, it)) }
        sessionId = null
    }

    open fun onClassifierFinished() {
    }

    open fun trigger() {
        setState(true)
        setState(false)
    }

    override fun onBroadcastReceived(intent: Intent, receivedInBackground: Boolean) {
        sessionId = null
        onClassifierFinished()
    }

    companion object {
        const val PACKAGE = "com.lanteren.audioclassifier"
        const val ACTION_START = "$PACKAGE.START"
        const val ACTION_STOP = "$PACKAGE.STOP"
        const val EXTRA_START_DATA = "startData"
        const val EXTRA_SAVE_EMBEDDINGS = "saveEmbeddings"
        const val EXTRA_REPLY = "reply"
        const val EXTRA_SESSION_ID = "sessionId"

        /**
         * The app these nodes run, which FlowManager.parseThirdPartyAppNodes hands to the informed consent; the
         * consent's permission row opens its PermissionActivity.
         */
        @JvmField
        val THIRD_PARTY_DESCRIPTION = ThirdPartyDescription("Audio Classifier",
            "This app records audio and classifies the audio input.", PACKAGE, "PermissionActivity", true, AudioClassifierInitialData())
    }
}
