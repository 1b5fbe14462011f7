/*
 * Records audio into the form instance's folder and plays the saved recording back inside the
 * form. Setup happens in initWithPermissions, which adds a capture card and, if the prompt already
 * holds a file name, builds a player for it. Each click on the card toggles the shared recorder
 * between starting and stopping. Stopping stores the new file name as the answer and rebuilds the
 * player. The item serves as its own MediaPlayerControl, so the control view drives playback
 * through this class's methods. destroy releases the player and the recorder.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.MediaController
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.github.ogapants.playercontrolview.PlayerControlView
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.configureWithStandardParameters
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.stdlib.R

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController

import timber.log.Timber

/**
 * Appearance of a audio item.
 *
 * @property path                the path of the audio file that is being recorded.
 * @property isRecording         whether a recording is running
 * @property isRemoved           whether the item has been destroyed
 * @property mController         playback controls
 * @property mediaPlayer         media player instance
 * @property mCaptureButton      button for recording
 * @property mInstanceFolder     folder of the form instance
 * @property mBinaryName         file name of the recorded audio
 * @property mWaitingForData     whether the item waits for binary data
 * @property cardTitleView       text view of the title
 * @property recorder            media recorder instance
 *
 * @param context        the Android context
 * @param prompt         the prompt to display
 * @param formController the parent form controller
 */
@ItemFormatAnnotation(
    name = "Audio",
    description = "Record audio.",
    category = "Multimedia",
    androidPermissions = [Manifest.permission.RECORD_AUDIO],
    visibility = Level.BETA,
    weight = "20",
    datatype = "binary",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.AudioItem",
    control = "upload",
    mediatype = "audio/*"
)
class AudioItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    OneTimePermissionItemFormat(context, prompt, formController), IBinaryWidget, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, IPausable {

    /**
     * Full path of the file being recorded; it is set when recording starts and read when
     * recording stops.
     */
    private var path: String? = null

    private var isRecording: Boolean = false

    private var isRemoved: Boolean = false

    private var mController: PlayerControlView? = null

    private var mediaPlayer: MediaPlayer? = null

    private var mCaptureButton: CardView? = null

    /**
     * Folder of the instance file, kept with its trailing separator; for example "/a/b/inst.xml"
     * gives "/a/b/".
     */
    private var mInstanceFolder: String? = null

    /**
     * Save answer from prompt
     */
    private var mBinaryName: String? = null

    private var mWaitingForData: Boolean = false

    private var cardTitleView: TextView? = null

    private var recorder: MediaRecorder? = null

    /**
     * Creates a media player for the recorded file and attaches the playback controls.
     */
    private fun createMediaPlayer() {
        try {
            // The path is rebuilt from the folder and mBinaryName, so mBinaryName must be set
            // before this call.
            val f = File(mInstanceFolder + File.separator + mBinaryName)
            val fileInputStream = FileInputStream(f)
            val mp = MediaPlayer()
            // use closes the stream once setDataSource has taken the file descriptor, so only the
            // player keeps the file open.
            fileInputStream.use { mp.setDataSource(it.fd) }
            mp.prepare()
            mp.setOnPreparedListener(this)
            // The old player is released only after the new one is prepared, so a failed open
            // leaves the previous player in place.
            mediaPlayer?.release()
            mediaPlayer = mp
        } catch (e: IOException) {
            Timber.e(e)
            lanterenXS.getInstance().handleException(e)
        }

        if (mediaPlayer != null) {
            mediaPlayer!!.setOnPreparedListener(this)
            mController = object : PlayerControlView(context) {
                /**
                 * Only hides the controls once the item has been removed.
                 */
                override fun hide() {
                    if (isRemoved) {
                        super.hide()
                    }
                }
            }

            mController!!.setPlayer(this@AudioItem)
            val viewHolder = mController!!.viewHolder
            viewHolder.controlsBackground.setBackgroundColor(ContextCompat.getColor(mController!!.context, android.R.color.white))
            viewHolder.currentTimeText.setTextColor(ContextCompat.getColor(mController!!.context, android.R.color.black))
            viewHolder.totalTimeText.setTextColor(ContextCompat.getColor(mController!!.context, android.R.color.black))


            viewHolder.pausePlayButton.setPauseDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.ic_pause_while_playing))
            viewHolder.pausePlayButton.setPlayDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.ic_play_while_paused))

            viewHolder.fastForwardButton.setImageDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.ic_seek_forward))
            viewHolder.fastRewindButton.setImageDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.ic_seek_backward))

            // Removes the card from an earlier recording, so recording again swaps the player
            // instead of stacking a second one.
            val existingContainer = children
                .filterIsInstance<CardView>()
                .filter { it.findViewById<View>(R.id.player_control_view_root) != null }
                .firstOrNull()
            existingContainer?.let { removeView(it) }

            val container = LayoutInflater.from(context).inflate(R.layout.item_audio_cardview, null) as CardView
            mController?.attach(container)

            setPadding(DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(8f, context),
                DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(8f, context))
            addView(container)

        } else {
            lanterenXS.getInstance().showToast("Cannot play audio file", Toast.LENGTH_LONG)
        }
    }

    /**
     * Deletes the file and clears the answer; a failed delete is only logged, and the name is
     * cleared either way.
     */
    private fun deleteMedia() {
        val f = File(mInstanceFolder + File.separator + mBinaryName)
        if (!f.delete()) {
            Timber.i("Failed to delete $f")
        }

        mBinaryName = null
    }

    /**
     * Each capability returns true, so the control view enables pause and both seek buttons.
     */
    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        mCaptureButton?.cancelLongPress()
    }

    /**
     * Clearing the answer also deletes the recorded file from disk.
     */
    override fun clearAnswer() {
        deleteMedia()
    }

    /**
     * Releases the player and the recorder; after this, neither is used again.
     */
    override fun destroy(context: Context) {
        if (mediaPlayer != null) {
            // isRemoved must be true before hide(), or the overridden hide ignores the call.
            isRemoved = true
            mediaPlayer!!.release()
            mController?.hide()
            mController = null
        }

        mediaPlayer = null

        // MediaRecorder.stop throws IllegalStateException when no recording is running, so it is
        // called only while isRecording is true.
        if (isRecording) {
            recorder?.stop()
            recorder?.reset()
        }

        recorder?.release()
        (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun getAnswer(): IAnswerData? {
        return if (mBinaryName != null)
            StringData(mBinaryName.toString())
        else
            null
    }

    /**
     * The control view gets fixed values here: no audio session id and no buffer progress.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    /**
     * With no player, position and duration read as 0.
     */
    override fun getCurrentPosition(): Int {
        return mediaPlayer?.currentPosition ?: 0
    }

    override fun getDuration(): Int {
        return mediaPlayer?.duration ?: 0
    }

    override fun initWithPermissions() {
        isRecording = false
        mWaitingForData = false
        isRemoved = false
        // Cuts instancePath just after its last separator; the context must be a
        // FormEntryActivity.
        mInstanceFolder = (context as FormEntryActivity).instancePath.substring(
            0,
            (context as FormEntryActivity).instancePath.lastIndexOf(File.separator) + 1
        )
        recorder = MediaRecorder()
        // Vertical layout puts the capture card above the player card, which is added later.
        orientation = VERTICAL

        val params = TableLayout.LayoutParams()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val container = inflater.inflate(R.layout.item_button_cardview, null) as CardView
        val buttonTextView = container.findViewById<View>(R.id.button) as TextView
        buttonTextView.setText(R.string.item_audio_caption_start)
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())
        cardTitleView = buttonTextView
        container.isEnabled = !mPrompt.isReadOnly
        container.layoutParams = params
        container.setOnClickListener {
            onCaptureClick(container)
        }
        mCaptureButton = container
        addView(container)

        // retrieve answer from data model and update ui
        mBinaryName = mPrompt.answerText
        // A non-null stored answer is treated as a file name in the instance folder.
        if (mBinaryName != null) {
            createMediaPlayer()
        }

        // only enable controls on read only
        if (mPrompt.isReadOnly) {
            mCaptureButton!!.visibility = View.GONE
        }
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying ?: false
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    /**
     * Shows the controls 100 ms after preparation; if the window is gone by then, the
     * BadTokenException is swallowed.
     */
    override fun onPrepared(arg0: MediaPlayer) {
        if (mController != null) {
            mController!!.isEnabled = true
            val handler = Handler()
            handler.postDelayed(
                {
                    try {
                        mController?.show()
                    } catch (e: WindowManager.BadTokenException) {
                        // ignored when the window is no longer valid
                    }
                }, 100
            )
        }
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun seekTo(pos: Int) {
        mediaPlayer?.seekTo(pos)
    }

    /**
     * Expects a File and keeps only its name; a different type throws ClassCastException. Any
     * earlier recording is deleted first, so only one file per item stays on disk.
     */
    override fun setBinaryData(file: Any) {
        // when you carry out a subsequent capture, we remove the
        // reference to the current file.
        if (mBinaryName != null) {
            deleteMedia()
        }

        mBinaryName = (file as File).name
        mWaitingForData = false
    }

    /**
     * The screen stays on while this item has focus, and the soft keyboard is hidden through this
     * view's window token.
     */
    override fun setFocus(context: Context) {
        // Keep the screen on and hide the soft keyboard if it's showing.
        (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Long-click listeners go to the capture card instead of this layout.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        mCaptureButton?.setOnLongClickListener(l)
    }

    override fun start() {
        mediaPlayer?.start()
    }

    private fun onCaptureClick(buttonCard: CardView) {
        // We are now starting recording
        if (!isRecording) {
            isRecording = true
            val audioFolder = mInstanceFolder + File.separator

            // names the file after the current time
            path = audioFolder + System.currentTimeMillis() + ".3gpp"

            // The card stays disabled for 1000 ms, then switches its caption to the stop text, so
            // a quick second tap cannot stop a recorder that has just started.
            buttonCard.isEnabled = false

            // The recorder is configured with the path before start(); configuring must happen
            // first on each new recording.
            recorder!!.configureWithStandardParameters(path)

            recorder!!.start()

            val handler = Handler()
            handler.postDelayed({
                buttonCard.isEnabled = true
                cardTitleView?.setText(R.string.item_audio_caption_stop)
            }, 1000)

            lanterenXS.getInstance().showToast(buttonCard.context.getString(R.string.item_audio_recording_in_progress), Toast.LENGTH_LONG)

        } else /* We are now stopping recording */ {
            isRecording = false
            recorder?.stop()
            // reset returns the recorder to its initial state, so the same instance can be
            // configured again on the next click.
            recorder?.reset()
            cardTitleView?.setText(R.string.item_audio_caption_start)
            // setBinaryData must run before createMediaPlayer, because the player opens the file
            // named by mBinaryName.
            setBinaryData(File(path))
            createMediaPlayer()
        }
    }

    companion object {
        private const val THREEGP_EXTENSION = "3gpp"
    }
}
