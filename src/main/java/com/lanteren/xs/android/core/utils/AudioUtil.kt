package com.lanteren.xs.android.core.utils

import android.media.MediaRecorder
import android.util.Log
import timber.log.Timber

object AudioUtil {
    /** Sets source, format, encoder and output file, then prepares the recorder. */
    fun configureWithParameters(path: String?, recorder: MediaRecorder, audioSource: Int, outputFormat: Int, audioEncoder: Int) {
        recorder.setAudioSource(audioSource)
        recorder.setOutputFormat(outputFormat)
        recorder.setAudioEncoder(audioEncoder)
        recorder.setOutputFile(path)
        recorder.prepare()
    }
}

/** Microphone, 3GPP, AMR narrow band: the recorder's plain defaults. */
fun MediaRecorder.configureWithStandardParameters(path: String?) =
    AudioUtil.configureWithParameters(path, this, MediaRecorder.AudioSource.MIC,
        MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.AudioEncoder.AMR_NB)

/** stop() throws when nothing was recorded; the recorder is released either way. */
fun MediaRecorder.stopCloseAndReleaseSafely() {
    try {
        stop()
    } catch (e: RuntimeException) {
        Timber.log(Log.WARN, e, "Stopping the recorder failed")
    } finally {
        reset()
        release()
    }
}
