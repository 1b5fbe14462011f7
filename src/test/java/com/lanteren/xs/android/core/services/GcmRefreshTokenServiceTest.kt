/*
 * Starts GcmRefreshTokenService the way an InstanceID refresh would and checks its two effects.
 * The current token must be stored under GcmUtils.PROPERTY_REG_ID in the default shared
 * preferences. One unique work named updateDevice must be queued with WorkManager. The expected
 * token is fetched from InstanceID with the same sender id and scope, so the check holds for
 * whatever token that returns.
 */
package com.lanteren.xs.android.core.services

import android.content.Intent
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.google.android.gms.iid.InstanceID
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import com.lanteren.xs.android.core.utils.GcmUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A push-token refresh keeps the new token and sends the device update. */
@RunWith(RobolectricTestRunner::class)
class GcmRefreshTokenServiceTest {

    @After
    fun stopKoin() {
        // Koin is global, so it is stopped after the test to let a later one start it; the scope
        // modules are unloaded first, while Koin still runs.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun aRefreshStoresTheTokenAndQueuesTheDeviceUpdate() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        // create() and then startCommand run the service's whole handling of the refresh intent
        // before the checks.
        Robolectric.buildService(GcmRefreshTokenService::class.java, Intent("com.google.android.gms.iid.InstanceID"))
            .create().startCommand(0, 1)

        assertEquals(InstanceID.getInstance(app).getToken(GcmUtils.SENDER_ID, GcmUtils.SCOPE),
            PreferenceManager.getDefaultSharedPreferences(app).getString(GcmUtils.PROPERTY_REG_ID, null))
        // get() waits for WorkManager's answer; a single entry means exactly one request was
        // queued under that name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("updateDevice").get().size)
    }
}
