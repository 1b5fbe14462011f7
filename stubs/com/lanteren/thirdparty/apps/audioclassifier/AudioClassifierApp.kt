// Stand-in for the third-party "Audio Classifier" app: it takes a session's start data and answers when the session's duration is over.
package com.lanteren.thirdparty.apps.audioclassifier

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.lanteren.thirdparty.AudioClassifierStartData
import com.lanteren.thirdparty.ThirdPartyStartData
import kotlinx.serialization.json.Json

class AudioClassifierApp : BroadcastReceiver() {
    private val handler = Handler(Looper.getMainLooper())
    private val sessions = mutableMapOf<String, Runnable>()

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.lanteren.audioclassifier.START" -> {
                val data = Json.decodeFromString<ThirdPartyStartData>(intent.getStringExtra("startData")!!) as AudioClassifierStartData
                @Suppress("DEPRECATION") val reply = intent.getParcelableExtra<PendingIntent>("reply")!!
                val finish = Runnable {
                    sessions.remove(data.sessionId)
                    reply.send()
                }
                sessions[data.sessionId] = finish
                handler.postDelayed(finish, data.classifierDuration.inWholeMilliseconds)
            }
            "com.lanteren.audioclassifier.STOP" -> sessions.remove(intent.getStringExtra("sessionId"))?.let(handler::removeCallbacks)
        }
    }
}
