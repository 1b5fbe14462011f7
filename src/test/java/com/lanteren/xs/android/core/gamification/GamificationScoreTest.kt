/*
 * Checks that only the score event that crosses a level limit posts a notification, and that the
 * notification's own intent opens GamificationScoreActivity with the new level, total, day's gain
 * and progress. The @After step clears the global Koin context and its scoped modules after the
 * test.
 */
package com.lanteren.xs.android.core.gamification

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.GamificationScoreActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.gamification.events.ChangeGamificationScoreEvent
import com.lanteren.xs.android.core.ui.GamificationScoreView
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogGamificationScore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The study node's level-up notification opens the score screen, which shows the new level and score. */
@RunWith(RobolectricTestRunner::class)
class GamificationScoreTest {

    @After
    fun stopKoin() {
        // Koin's global context lives in the JVM across tests, so the scoped modules are unloaded
        // and the context is stopped, leaving none for the next test.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun aLevelUpNotifiesAndTheNotificationOpensTheScore() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        val node = LogGamificationScore()
        node.setContext(app)
        // Two levels meet at 100: a total of 40 lies in Beginner (0 to 100) and a total of 120
        // lies in Expert (100 to 1000); the levels are set before init() is called.
        node.level = """[{"name":"Beginner","lowerLevelLimit":0,"upperLevelLimit":100},{"name":"Expert","lowerLevelLimit":100,"upperLevelLimit":1000}]"""
        node.init()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // 40 points stay inside Beginner, so nothing is posted yet; the next 80 bring the total to
        // 120, past Beginner's upper limit, which gives the exactly one notification that single()
        // requires.
        node.onEvent(ChangeGamificationScoreEvent("bonus", 40))
        assertEquals(0, notifications.allNotifications.size)
        node.onEvent(ChangeGamificationScoreEvent("bonus", 80))
        val notification = notifications.allNotifications.single()
        assertEquals("You have reached the level Expert.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The PendingIntent's saved intent starts the activity as tapping the notification would.
        val intent = shadowOf(notification.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(GamificationScoreActivity::class.java, intent).setup().get()
        // Advances the main looper's clock by two seconds so that delayed work the screen posts
        // runs before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val score = activity.findViewById<GamificationScoreView>(R.id.gamification_score_view).binding
        assertEquals("Expert", score.currentLevelView.text.toString())
        assertEquals("120", score.countAnimationTextView.text.toString())
        // The total is 40 + 80 = 120, and both events count toward today's gain; progress is 120 −
        // 100 = 20 into Expert's 900-point span, about 2.2 percent, asserted as 2.
        assertEquals("+120 today", score.gatheredScoreView.text.toString())
        // 20 of the level's 900 points
        assertEquals(2, score.animatedProgressBar.progress)
    }
}
