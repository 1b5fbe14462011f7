/*
 * A foreground service that runs several recordings at once, each held by its own controller and
 * keyed by a flow node id. The binder's recordAudio sets a wake-up alarm whose PendingIntent
 * targets this service. When the alarm fires, onStartCommand stops that recording, copies its file
 * and calls finishedListener. The binder's stopRecording ends a recording early and cancels its
 * alarm. The controllers map is keyed by id, and the pendingIntents map by requestCode plus id.
 */
package com.lanteren.xs.android.core.recordaudio

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.PendingIntentUtil

class RecordAudioService : Service(), RecordAudioContract.Service {

    companion object {
        const val FLOWNODE_ID = "FLOWNODE_ID"
        const val PASSWORD = "PASSWORD"
    }

    /**
     * A base offset added to each id to form PendingIntent request codes and pendingIntents keys.
     * For example, id 5 gives 123989.
     */
    private val requestCode = 123984

    private val binder: RecordAudioBinder = RecordAudioBinder()

    private val controllers: HashMap<Int, RecordAudioContract.Controller> = HashMap()
    private val pendingIntents: HashMap<Int, PendingIntent> = HashMap()
    private val alarmManager: AlarmManager by lazy {
        ContextCompat.getSystemService(applicationContext, AlarmManager::class.java)!!
    }

    /**
     * Called from onCreate, so the service runs in the foreground with the microphone type before
     * any recording starts.
     */
    @SuppressLint("ForegroundServiceType")
    private fun runInForeground() {
        val notificationIntent = PendingIntentUtil.getActivity(this, 0, Intent(this, HomeScreenActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val notification: Notification =
            NotificationCompat.Builder(applicationContext, getString(R.string.watchdog_notification_channel_id))
                .setContentTitle(getText(R.string.foreground_nt_title))
                .setContentText(getText(R.string.foreground_nt_text))
                .setContentIntent(notificationIntent)
                .setSmallIcon(R.drawable.baseline_fiber_manual_record_24)
                .setTicker(getString(R.string.watchdog_service_started))
                .build()
        // Notification ID cannot be 0, as specified in the documentation enforced by startForeground
        ServiceCompat.startForeground(this@RecordAudioService, 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        runInForeground()
    }

    /**
     * Cancels every pending alarm, then stops every running recording without copying its file, so
     * recordings cut short here are not delivered to storage.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        pendingIntents.values.forEach {
            alarmManager.cancel(it)
            it.cancel()
        }
        controllers.values.forEach {
            it.stopRecording()
        }
        controllers.clear()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only intents that carry FLOWNODE_ID count as alarm expirations. Other intents, including
        // null ones, go straight to the default handling.
        if (intent != null && intent.hasExtra(FLOWNODE_ID)) {
            val flowNodeId = intent.getIntExtra(FLOWNODE_ID, Int.MIN_VALUE)
            val password = intent.getStringExtra(PASSWORD)
            // If the binder already stopped this id, no controller is found and nothing is copied,
            // but finishedListener still fires.
            controllers[flowNodeId]?.apply {
                stopRecording()
                copyFileToStorage(applicationContext, password)
            }
            controllers.remove(flowNodeId)

            val requestCode = requestCode + flowNodeId
            pendingIntents[requestCode]?.cancel()
            pendingIntents.remove(requestCode)
            // finishedListener is invoked only on this alarm path, never by the binder's
            // stopRecording.
            binder.finishedListener()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    inner class RecordAudioBinder : Binder(), RecordAudioContract.Binder {

        override var finishedListener: () -> Unit = { }

        /**
         * Builds an explicit service intent that carries the id and password. FLAG_UPDATE_CURRENT
         * replaces the extras of an existing PendingIntent that has the same request code.
         */
        private fun createPendingIntent(flowNodeId: Int, password: String?): Pair<Int, PendingIntent> {
            val intent = Intent(this@RecordAudioService.applicationContext, RecordAudioService::class.java).apply {
                putExtra(FLOWNODE_ID, flowNodeId)
                putExtra(PASSWORD, password)
            }
            val requestCode = this@RecordAudioService.requestCode + flowNodeId
            val pendingIntent = PendingIntentUtil.getService(this@RecordAudioService.applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            return requestCode to pendingIntent
        }

        override fun recordAudio(id: Int, fileName: String, uncompressed: Boolean, duration: Int, password: String?) {
            // A repeated call for an id that is already recording is ignored, including its new
            // duration, file name and password.
            if (!controllers.containsKey(id)) {
                val (requestCode, pendingIntent) = createPendingIntent(id, password)
                pendingIntents[requestCode] = pendingIntent
                // The alarm later delivers the PendingIntent to onStartCommand, which ends this
                // recording.
                AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent, duration.toLong())
                RecordAudioController(uncompressed, fileName).apply {
                    controllers[id] = this
                    recordAudio()
                }
            }
        }

        /**
         * Cancels the alarm so that onStartCommand will not handle this id again. The file is
         * copied with the password passed here, which may differ from the one stored in the
         * PendingIntent.
         */
        override fun stopRecording(id: Int, password: String?) {
            val requestCode = this@RecordAudioService.requestCode + id
            if (controllers.containsKey(id)) {
                val pendingIntent = pendingIntents[requestCode]
                pendingIntent?.let {
                    alarmManager.cancel(it)
                    it.cancel()
                }
                controllers[id]?.apply {
                    stopRecording()
                    copyFileToStorage(this@RecordAudioService, password)
                }
            }
            // Both map entries are removed even when the id was not recording.
            controllers.remove(id)
            pendingIntents.remove(requestCode)
        }
    }
}
