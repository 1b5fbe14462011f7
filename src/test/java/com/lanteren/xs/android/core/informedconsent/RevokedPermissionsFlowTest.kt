/*
 * Loads the example study's permissions, opens InformedConsentRevokedPermissionsActivity with two
 * permissions marked as revoked, and steps through it with triggerNavigation. Destroying the
 * finished activity is what writes KEY_PERMISSIONS_GRANTED and sends the PERMISSIONS_CHANGED
 * broadcast, which the test checks after resetting the flag.
 */
package com.lanteren.xs.android.core.informedconsent

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.sampling.FlowManager
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentRevokedPermissionsActivity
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
import java.io.File

/** For a loaded study, revoked permissions are asked again, then the accessibility step that one of them needs; the end stores the result. */
@RunWith(RobolectricTestRunner::class)
class RevokedPermissionsFlowTest {

    @After
    fun stopKoin() {
        // Clears the global Koin context so the next test's application starts without it.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun thePermissionsThenAccessibilityAndTheEndStoresTheGrant() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        val study = File(app.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { i -> study.outputStream().use { i.copyTo(it) } }
        XML2DatabasePopulator().Populate(app, study.path, app.dbHelper)
        // Fills in the study's permission data before the activity is built.
        FlowManager(app, app.dbHelper).parsePermissions()
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.GET_TASKS)
        // The revoked permissions arrive as a string-array extra under "permissions"; the first
        // step shown is the permission step.
        val screen = Robolectric.buildActivity(InformedConsentRevokedPermissionsActivity::class.java,
            Intent(app, InformedConsentRevokedPermissionsActivity::class.java).putExtra("permissions", permissions)).setup()
        val activity = screen.get()
        val nav = Navigation.findNavController(activity, R.id.injection_nav_host_fragment)
        assertEquals(R.id.permission_fragment, nav.currentDestination!!.id)

        // Both permissions are granted on the shadow application before moving on, so the
        // permission step's check passes.
        shadowOf(app).grantPermissions(*permissions)
        activity.triggerNavigation()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.accessibility_permission_fragment, nav.currentDestination!!.id)
        activity.triggerNavigation()
        // The second trigger ends the flow by finishing the activity.
        assertTrue(activity.isFinishing)

        // The flag is reset to false, so the following assertion can pass only if destroy writes
        // true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_PERMISSIONS_GRANTED", false).commit()
        screen.destroy()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_PERMISSIONS_GRANTED", false))
        // Passes when at least one sent broadcast has the PERMISSIONS_CHANGED action.
        assertFalse(shadowOf(app).broadcastIntents.none { it.action == "com.lanteren.xs.android.PERMISSIONS_CHANGED" })
    }
}
