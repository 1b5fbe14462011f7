/*
 * Drives GamificationController through a streak and a level change, using JSON levels and streaks
 * set in the test. setUp and tearDown start and stop Koin around each test, with a DatabaseScope
 * and its two database helpers that are closed afterwards.
 */
package com.lanteren.xs.android.core.gamification

import android.app.Application
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.di.DatabaseScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GamificationControllerTest {

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single { DatabaseScope() }
                scope<DatabaseScope> {
                    scoped { OpenHelperManager.getHelper(androidContext(), StudyDatabaseHelper::class.java) }
                    scoped { LogRecordDatabaseHelper.getHelper(androidContext()) }
                }
            })
        }
    }

    @After
    fun tearDown() {
        getKoin().get<DatabaseScope>().close()
        stopKoin()
    }

    @Test
    fun aStreakMultipliesGainsAndALevelUpIsReported() {
        val controller = GamificationController()
        // Beginner covers 0 to 100 and Expert 100 to 1000.
        controller.setLevel("""[{"name":"Beginner","lowerLevelLimit":0,"upperLevelLimit":100},{"name":"Expert","lowerLevelLimit":100,"upperLevelLimit":1000}]""")
        // The streak starts after 3 completed forms and multiplies gains by 1.5.
        controller.setStreaks("""[{"name":"Three in a row","minimumCount":3,"multiplier":1.5}]""")

        // None of these three gains is multiplied: 10 + 10 + 10 = 30. The streak is reached with
        // the third gain.
        repeat(3) { assertFalse(controller.alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.FORM_COMPLETED, 10)) }
        assertEquals(30, controller.score)
        assertEquals("Three in a row", controller.currentStreak.name)

        // 1.5 x 50 = 75 brings 30 to 105: the next level.
        assertTrue(controller.alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.FORM_COMPLETED, 50))
        assertEquals(105, controller.score)
        assertEquals("Expert", controller.currentLevel.name)

        // A missed form ends the streak; the loss is not multiplied.
        controller.alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.ALARM_OR_FORM_NOT_COMPLETED, -10)
        // 105 - 10 = 95, so the loss is taken as given. The multiplier is back to 1 and the score
        // is below 100, so the level falls back to Beginner.
        assertEquals(95, controller.score)
        assertEquals(1f, controller.currentStreak.multiplier)
        assertEquals("Beginner", controller.currentLevel.name)
    }
}
