/*
 * Records one audio clip into a temporary file, then delivers that file to device storage.
 * recordAudio chooses between two recorders by the uncompressed flag: a WAV recorder, or a
 * MediaRecorder that writes AAC in MPEG-4. stopRecording tears down whichever recorder was
 * started. copyFileToStorage reads the temporary file, so it belongs after stopRecording. Errors
 * from both recorders are logged to Timber and to the Unisens event log.
 */
package com.lanteren.xs.android.core.recordaudio

import android.content.Context
import android.media.MediaRecorder
import android.util.Log

import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.AudioUtil
import com.lanteren.xs.android.core.utils.FileUtil
import com.lanteren.xs.android.core.utils.ZipEncrypt
import com.lanteren.xs.android.core.utils.stopCloseAndReleaseSafely
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.stdlib.sampling.actions.audio.ExtAudioRecorder

import kotlinx.coroutines.runBlocking

import timber.log.Timber

import java.io.File

class RecordAudioController(private val uncompressed: Boolean, val fileName: String) : RecordAudioContract.Controller, ExtAudioRecorder.OnErrorListener, MediaRecorder.OnErrorListener {

    private var recorder: MediaRecorder? = null
    private var wavRecorder: ExtAudioRecorder? = null

    private val temporalFileDir = lanterenXS.getInstance().getTmpFilePath() + File.separator + "EAR"
    private val fileNameExtension = if (uncompressed) "wav" else "mp4"
    /**
     * For example, fileName "a" with uncompressed true gives <tmp>/EAR/a.wav.
     */
    private val temporalFilePath = temporalFileDir + File.separator + fileName + "." + fileNameExtension

    private val log: UnisensEventEntry = UnisensLogger.getEventLog("RecordedAudio", 1.0)

    override fun copyFileToStorage(context: Context, password: String?) {
        // Gives "audio/x-wav" for WAV files and "audio/mp4" for MPEG-4 files.
        var mimeType =  "audio/${fileNameExtension.replace("wav", "x-wav")}"
        if (!password.isNullOrEmpty()) {
            mimeType = "application/zip"
        }
        val absolutePath = "Music" + File.separator + "lanterenXS" + File.separator + "EAR" + File.separator
        // With a password, the raw file is zipped and encrypted, and the unencrypted file is
        // deleted. The archive is expected at temporalFileDir/fileName.zip and is copied into the
        // EAR folder under the app's external files directory.
        if (!password.isNullOrEmpty()) {
            val rawAudioFile = File(temporalFilePath)
            // runBlocking holds the calling thread until encryption completes, so the raw file is
            // deleted only after the archive is written.
            runBlocking {
                ZipEncrypt.encryptAudioFile(rawAudioFile, fileName, password)
            }
            rawAudioFile.delete()
            val encryptedFile = File(temporalFileDir + File.separator + fileName + ".zip")
            val encryptedFileDestination = File(context.getExternalFilesDir("")!!.absolutePath + File.separator + "EAR", "$fileName.zip")
            Timber.e(encryptedFileDestination.absolutePath)
            // Creates the EAR destination directory if it is missing, so the copy has a folder to
            // write into.
            encryptedFileDestination.parentFile.mkdirs()
            FileUtil.copyFile(encryptedFile, encryptedFileDestination)
        } else {
            // Without a password, the raw file goes to Music/lanterenXS/EAR/ under the audio MIME
            // type. The temporary file is left in place.
            FileUtil.copyAudioOrVideoToRemovableStorage(context, mimeType, absolutePath, fileName, temporalFilePath)
        }
    }

    /**
     * Error callback from ExtAudioRecorder.
     */
    override fun onError(errorMessage: String?) {
        Timber.e("ErrorCode: $errorMessage")
        UnisensLogger.appendEvent(log, "Error while recording", "")
    }

    /**
     * Error callback from MediaRecorder.
     */
    override fun onError(mr: MediaRecorder, what: Int, extra: Int) {
        Timber.e("ErrorCode: $what $extra")
        UnisensLogger.appendEvent(log, "Error while recording", "")
    }

    override fun recordAudio() {
        UnisensLogger.appendEvent(log, "Recording started", fileName)
        // The temporary directory must exist before the recorder opens its output file.
        File(temporalFileDir).mkdirs()
        if (uncompressed) {
            // If getInstance returns null, wavRecorder stays null and stopRecording skips it.
            wavRecorder = ExtAudioRecorder.getInstance()?.apply {
                setOnErrorListener(this@RecordAudioController)
                setOutputFile(temporalFilePath)
                prepare()
                start()
            }
        } else {
            val mediaRecorder = MediaRecorder()
            // recorder is assigned only after start succeeds. On IllegalStateException, the
            // half-configured recorder is released and the field stays null, so stopRecording does
            // nothing for it.
            try {
                recorder = mediaRecorder.apply {
                    setOnErrorListener(this@RecordAudioController)
                    AudioUtil.configureWithParameters(temporalFilePath, this, MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC)
                    start()
                }
            } catch (e: IllegalStateException) {
                Timber.log(Log.ERROR, e)
                mediaRecorder.release()
            }
        }
    }

    override fun stopRecording() {
        UnisensLogger.appendEvent(log, "Recording ended", fileName)
        if (uncompressed) {
            wavRecorder?.apply {
                stop()
                reset()
                release()
            }
            // Clearing the field makes a repeated stopRecording call only log the end event.
            wavRecorder = null
        } else {
            recorder?.stopCloseAndReleaseSafely()
            recorder = null
        }
    }
}
