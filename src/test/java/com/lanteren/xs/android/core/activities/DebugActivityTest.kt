/*
 * Opens the debug screen, clicks its send-log button and checks that the started intent resolves
 * to DebugLogHostActivity. Resolving through the package manager accepts both an explicit intent
 * and one matched by an intent filter. After each test, the app's Koin modules are unloaded and
 * Koin is stopped, so that the next test's application can start it again.
 */
package com.lanteren.xs.android.core.activities

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The debug screen, as lanterenXS runs it. */
@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    @After
    fun stopKoin() {
        // The scope modules are unloaded while Koin still runs; stopping Koin first would leave
        // nothing to unload them from.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun theDebugScreensSendLogButtonOpensTheDebugLogWizard() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.send_log).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DebugLogHostActivity::class.java.name,
            activity.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    }
}
