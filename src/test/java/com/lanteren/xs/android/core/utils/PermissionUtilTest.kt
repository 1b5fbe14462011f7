/*
 * Checks PermissionUtil with a study permission list that mixes the app-defined LANTEREN_BLUETOOTH
 * permission with the camera permission. Only the camera is reported as not granted, and
 * removeLanterenPermissions leaves just the camera. Once the camera is granted, the lanteren
 * permission does not block, and an empty pref that splits to [""] passes as well.
 */
package com.lanteren.xs.android.core.utils

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionUtilTest {

    @Test
    fun onlyRealPermissionsThatAreNotGrantedBlockTheStudy() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // As lanterenXS reads the study's permission list: the pref split at ';' ("" gives [""]).
        val fromStudy = "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH;${Manifest.permission.CAMERA}".split(";")
        val util = PermissionUtil()

        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), util.getNotGrantedPermissions(fromStudy, app))
        assertFalse(util.hasPermissions(fromStudy, app))
        // An empty study pref splits to a single empty string, and hasPermissions reports that
        // list as granted.
        assertTrue(util.hasPermissions("".split(";"), app))

        // Robolectric's shadow grants the camera, leaving only the lanteren permission, so
        // hasPermissions now returns true.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(util.hasPermissions(fromStudy.toTypedArray(), app))
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), util.removeLanterenPermissions(fromStudy.toTypedArray()))
    }
}
