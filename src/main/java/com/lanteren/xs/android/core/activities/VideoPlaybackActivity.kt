/*
 * Shows a video playback layout in a window that stays awake and fullscreen. The companion
 * constants name the extras for URL, position, auto-start and playing state.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS

import timber.log.Timber

class VideoPlaybackActivity : AppCompatActivity() {

    companion object {
        const val URL = "url"
        const val POSITION = "position"
        const val AUTO_START = "autoStart"
        const val IS_PLAYING = "isPlaying"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.log(Log.INFO, "creating " + VideoPlaybackActivity::class.java.toString())

        setContentView(R.layout.activity_video_playback)
        lanterenXS.getInstance().setWindowFlags(window)
        // These flags are added after the shared ones, so keep-screen-on and fullscreen apply in
        // addition to what setWindowFlags set.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

}
