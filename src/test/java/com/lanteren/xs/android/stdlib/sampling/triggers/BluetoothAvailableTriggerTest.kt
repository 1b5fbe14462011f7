/*
 * Drives BluetoothAvailableTrigger under Robolectric with simulated discovery broadcasts and
 * records each state it reports to its listener. Setup runs in order before the first scan:
 * context, ID, listener, init, then an active source state. Each simulated scan sends one
 * found-device intent per name, then the discovery-finished intent, and idles the main looper so
 * the broadcasts are delivered before the assertions run.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.application.lanterenXS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.raltalor.collect.android.activities.ItemForms
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The trigger checks each finished scan for the configured devices. */
@RunWith(RobolectricTestRunner::class)
class BluetoothAvailableTriggerTest {

    private val app = ApplicationProvider.getApplicationContext<lanterenXS>()

    @After
    fun stopKoin() = ItemForms.stopApp()

    @Test
    fun theTriggerFiresOnlyForAScanThatFoundAConfiguredDevice() {
        val trigger = BluetoothAvailableTrigger().apply { wifiNames = "Car Kit" }
        trigger.setContext(app)
        trigger.setID(1)
        val states = mutableListOf<Boolean>()
        trigger.setOnStateChangedListener { _, state, _ -> states.add(state) }
        trigger.init()
        trigger.onSourceStateChanged(null, true, null)
        fun scanFinds(vararg names: String) {
            for (name in names) app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_NAME, name))
            app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            shadowOf(Looper.getMainLooper()).idle()
        }

        scanFinds("Headphones")
        // A finished scan with no configured name reports nothing, not even false.
        assertEquals(emptyList<Boolean>(), states)
        scanFinds("Headphones", "Car Kit")
        // A match shows up as true immediately followed by false, a pulse rather than a lasting
        // state.
        assertEquals(listOf(true, false), states)
        trigger.onSourceStateChanged(null, false)
        trigger.destroy()
    }
}
