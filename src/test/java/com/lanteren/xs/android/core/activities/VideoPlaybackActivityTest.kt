/*
 * Drives VideoPlaybackActivity with and without a video path. Given a path through the URL extra,
 * the screen hands it to its VideoView. When the test fires the completion listener by hand, the
 * screen finishes with RESULT_OK and a POSITION of 1.0, meaning the whole video. Without a path,
 * it shows the not-found toast and stays open. Koin is unloaded and stopped after each test,
 * because the lanterenXS application starts it for every test.
 */
package com.lanteren.xs.android.core.activities

import android.app.Activity
import android.content.Intent
import android.widget.VideoView
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The video screen plays the given video and, played to the end, answers that all of it was watched. */
@RunWith(RobolectricTestRunner::class)
class VideoPlaybackActivityTest {

    private val app = ApplicationProvider.getApplicationContext<lanterenXS>()

    @After
    fun stopKoin() {
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun aVideoPlayedToTheEndAnswersTheWholeFraction() {
        val intent = Intent(app, VideoPlaybackActivity::class.java).putExtra(VideoPlaybackActivity.URL, "/sdcard/intro.mp4")
        val activity = Robolectric.buildActivity(VideoPlaybackActivity::class.java, intent).setup().get()
        val video = activity.findViewById<VideoView>(R.id.videoView)
        assertEquals("/sdcard/intro.mp4", shadowOf(video).videoPath)

        // Robolectric plays no media, so calling the stored completion listener stands in for
        // reaching the end; the listener is passed null as its player.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The default of 0.0 means that only a POSITION actually put into the result can reach
        // 1.0.
        assertEquals(1.0, shadowOf(activity).resultIntent.getDoubleExtra(VideoPlaybackActivity.POSITION, 0.0), 0.0)
    }

    @Test
    fun withoutAVideoTheScreenSaysSoAndStays() {
        // With no URL extra in the intent, there is no path to play.
        val activity = Robolectric.buildActivity(VideoPlaybackActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.videoplayer_video_not_found), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
