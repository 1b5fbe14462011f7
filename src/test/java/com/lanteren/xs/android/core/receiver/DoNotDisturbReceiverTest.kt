/*
 * Calls DoNotDisturbReceiver directly against the real application and counts the StudyWarning
 * rows of type DND after each change of the interruption filter. The intent carries only the
 * action, so the receiver must read the new state from NotificationManager, and the test sets that
 * state before each call.
 */
package com.lanteren.xs.android.core.receiver

import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** Do not disturb on adds the study warning; off removes it. */
@RunWith(RobolectricTestRunner::class)
class DoNotDisturbReceiverTest {

    @After
    fun stopKoin() {
        // Koin is global, so it is stopped after each test to let a later one start it again; the
        // scope modules are unloaded first, while Koin is still running.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun theWarningFollowsDoNotDisturb() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        val notifications = app.getSystemService(NotificationManager::class.java)
        // The builder is kept and queried again later, so each query() reads the rows present at
        // that moment.
        val dnd = app.dbHelper.warningDao.queryBuilder().where().eq("warningType", StudyWarning.WarningType.DND)
        val changed = Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)

        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
        DoNotDisturbReceiver().onReceive(app, changed)
        // INTERRUPTION_FILTER_NONE counts as Do not disturb being on and yields exactly one
        // warning row.
        assertEquals(1, dnd.query().size)

        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
        DoNotDisturbReceiver().onReceive(app, changed)
        assertEquals(0, dnd.query().size)
    }
}
