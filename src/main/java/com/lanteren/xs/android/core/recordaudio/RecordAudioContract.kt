/*
 * Defines the roles for audio recording. The binder starts and stops recordings by integer id.
 * Each controller drives one recording and delivers its file.
 */
package com.lanteren.xs.android.core.recordaudio

import android.content.Context
import android.os.IBinder

interface RecordAudioContract {

    interface Service

    interface Binder : IBinder {
        fun recordAudio(id: Int, fileName: String, uncompressed: Boolean, duration: Int, password: String?)
        fun stopRecording(id: Int, password: String?)
        var finishedListener: () -> Unit
    }

    interface Controller {

        fun recordAudio()

        fun stopRecording()

        fun copyFileToStorage(context: Context, password: String?)
    }
}
