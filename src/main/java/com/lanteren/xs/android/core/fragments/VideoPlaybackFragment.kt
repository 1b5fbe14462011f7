/*
 * Plays one video named in the hosting activity's intent and sends back to that activity how far
 * the viewer got, as a fraction of the video's length. onCreate reads the url, the start fraction
 * and the autoStart flag before the view exists. onViewCreated then sets the video path. Once the
 * video is prepared, it seeks to that fraction of the duration and then restores any paused or
 * saved position. onPause and onSaveInstanceState share savedPosition and savedIsPlaying. The
 * inner controller restyles the platform media controls and sends skip, back and completion
 * through setResultAndFinish.
 */
package com.lanteren.xs.android.core.fragments

import by.kirich1409.viewbindingdelegate.viewBinding
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.Toast
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.FragmentVideoplaybackBinding

class VideoPlaybackFragment : Fragment(R.layout.fragment_videoplayback) {

    private val binding by viewBinding(FragmentVideoplaybackBinding::bind)
    private val videoView: VideoView
        get() = binding.videoView
    private var url: String? = null
    /**
     * Start point as a fraction of the duration, applied only once the duration is known; for
     * example, 0.25 of a 200000 ms video seeks to 50000 ms.
     */
    private var position: Double = 0.0
    /**
     * Set in onPause. A nonzero value wins over the bundle in restoreSavedState, so a pause at
     * exactly 0 ms falls through to the bundle or to autoStart.
     */
    private var savedPosition: Int = 0
    private var savedIsPlaying: Boolean = false
    private var autoStart: Boolean = true
    private var controller: LanterenMediaController? = null

    /**
     * Picks one source in order: the in-memory pause state, then the saved bundle, then autoStart.
     * It runs inside the prepared listener after the seek to the intent fraction, so a saved
     * position replaces that seek.
     */
    private fun restoreSavedState(savedInstanceState: Bundle?) {
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition)
            if (savedIsPlaying) {
                videoView.start()
            }
        } else if (savedInstanceState != null) {
            videoView.seekTo(savedInstanceState.getInt("position", 0))
            if (savedInstanceState.getBoolean("isPlaying", false)) {
                videoView.start()
            }
        } else if (autoStart) {
            videoView.start()
        }
    }

    /**
     * Uses the same "position" key the intent supplies, so the caller can pass the result back in
     * as the next start point.
     */
    private fun setResultAndFinish(relativePosition: Double) {
        val resultIntent = Intent()
        resultIntent.putExtra("position", relativePosition)
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each extra overwrites its default only when present, so a missing autoStart keeps
        // automatic playback.
        requireActivity().intent.apply {
            if (hasExtra("url")) {
                url = getStringExtra("url")
            }
            if (hasExtra("position")) {
                position = getDoubleExtra("position", 0.0)
            }
            if (hasExtra("autoStart")) {
                autoStart = getBooleanExtra("autoStart", true)
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        // Captured before pausing, because isPlaying reads false once paused.
        savedPosition = videoView.currentPosition
        savedIsPlaying = videoView.isPlaying
        videoView.pause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the values captured by the last onPause under the keys restoreSavedState reads
        // back.
        outState.putInt("position", savedPosition)
        outState.putBoolean("isPlaying", savedIsPlaying)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created with every view but attached to the VideoView only after preparation.
        controller = LanterenMediaController(context)
        if (url != null) {
            videoView.setVideoPath(url)
            videoView.setOnPreparedListener {
                videoView.setMediaController(controller)
                // The duration is only valid once the video is prepared, which is why the fraction
                // is converted here.
                videoView.seekTo((position * videoView.duration).toInt())
                restoreSavedState(savedInstanceState)
                controller!!.show()
            }
            // Completion reports 1.0 rather than a measured position.
            videoView.setOnCompletionListener {
                videoView.stopPlayback()
                setResultAndFinish(1.0)
            }
        } else {
            // With no url nothing is loaded, and the player stays empty behind a toast.
            lanterenXS.getInstance().showToast(getString(R.string.videoplayer_video_not_found), Toast.LENGTH_LONG)
        }
    }

    /**
     * Looks up the platform controller's internal views by their android resource names, and
     * reapplies the icon and listener replacements on every layout pass.
     */
    inner class LanterenMediaController(context: Context?) : MediaController(context) {

        private fun enableSystemUI(show: Boolean) {
            // Show the system bars, or hide them for fullscreen playback
            activity?.let { activity ->
                if (show) {
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else {
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
        }

        private fun overrideFastForward() {
            val button = findViewById<ImageButton>(Resources.getSystem().getIdentifier("ffwd", "id", "android"))
            button.setImageResource(R.drawable.ic_video_skip)
            button.setOnClickListener {
                // Skip finishes with the watched fraction; for example, 30000 ms of a 120000 ms
                // video returns 0.25.
                setResultAndFinish(videoView.currentPosition.toDouble() / videoView.duration)
            }
        }

        /**
         * Remove the seek bar change listener so dragging the seek bar has no effect
         */
        private fun overrideSeekbar() {
            val seekbar = findViewById<SeekBar>(Resources.getSystem().getIdentifier("mediacontroller_progress", "id", "android"))
            seekbar.setOnSeekBarChangeListener(null)
        }

        /**
         * Decrease the current position manually by 10s
         */
        private fun overrideRewind() {
            val button = findViewById<ImageButton>(Resources.getSystem().getIdentifier("rew", "id", "android"))
            button.setImageResource(R.drawable.ic_video_rewind)
            button.setOnClickListener {
                videoView.seekTo(videoView.currentPosition - 10000)
                // Keeps the controls visible for three seconds after the jump.
                show(3000)
            }
        }

        /**
         * Override the default play/pause button icon
         */
        private fun overridePlayPause() {
            // The icon follows the playback state at each layout pass, so it changes only when the
            // controller lays out again.
            val imageButton: ImageView = findViewById<ImageButton>(Resources.getSystem().getIdentifier("pause", "id", "android"))
            if (videoView.isPlaying) {
                imageButton.setImageResource(R.drawable.ic_video_pause)
            } else {
                imageButton.setImageResource(R.drawable.ic_video_play)
            }
        }

        /**
         * Visible controls go with visible system bars, and hide switches to immersive fullscreen.
         */
        override fun show() {
            super.show()
            enableSystemUI(true)
        }

        override fun hide() {
            super.hide()
            enableSystemUI(false)
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            overridePlayPause()
            overrideSeekbar()
            overrideRewind()
            overrideFastForward()
            super.onLayout(changed, l, t, r, b)
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // catch back button and change the result
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                // Back reports the same fraction as skip, and the event still reaches super
                // afterwards.
                setResultAndFinish(videoView.currentPosition.toDouble() / videoView.duration)
            }
            return super.dispatchKeyEvent(event)
        }
    }
}
