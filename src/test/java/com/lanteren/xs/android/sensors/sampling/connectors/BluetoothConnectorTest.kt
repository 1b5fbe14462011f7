/*
 * Tests that BluetoothConnector hands a waiting collection the address of the first discovered
 * device whose name starts with the requested prefix. A collection subclass records every address
 * it is given. The test asks for an address before anything is found and gets null, then
 * broadcasts ACTION_FOUND for two devices, of which only the second matches. It idles the main
 * looper so the receiver runs, then checks both the recorded addresses and a repeated query.
 * destroy runs after each test to reset the connector's shared state.
 */
package com.lanteren.xs.android.sensors.sampling.connectors

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.sensors.sampling.SensorEventListener
import com.lanteren.xs.android.sensors.sampling.sensors.BluetoothSensorCollection
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothConnectorTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Registration always returns false and unregistration does nothing, so only the address
     * hand-over through setMACAddress is exercised.
     */
    private class Collection : BluetoothSensorCollection() {
        val addresses = mutableListOf<String>()
        override fun setMACAddress(address: String) = addresses.add(address)
        override fun registerListener(listener: SensorEventListener, sensor: Sensor, rate: Int) = false
        override fun unregisterListener(listener: SensorEventListener, sensor: Sensor) {}
    }

    @After
    fun tearDown() = BluetoothConnector.destroy()

    @Test
    fun aWaitingCollectionGetsTheFirstDeviceFoundWithItsPrefix() {
        BluetoothConnector.init(context)
        val collection = Collection()
        // This is the collection's only contact with the connector before discovery, so besides
        // returning null it is what makes the connector pass on the later match.
        assertNull(BluetoothConnector.getMACAddress(collection, "ekgMove-", 1))

        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        for ((mac, name) in listOf("00:00:00:00:00:01" to "LANTEREN 1", "00:00:00:00:00:02" to "ekgMove-00417")) {
            val device = adapter.getRemoteDevice(mac)
            shadowOf(device).setName(name)
            // The device object goes in EXTRA_DEVICE, where a receiver of ACTION_FOUND reads it.
            context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        }
        // Broadcasts are delivered through the main looper, so nothing is seen by the connector
        // until it is idled here.
        shadowOf(Looper.getMainLooper()).idle()

        // The first device's name lacks the prefix, so exactly one address, the second, is handed
        // over, and only once.
        assertEquals(listOf("00:00:00:00:00:02"), collection.addresses)
        assertEquals("00:00:00:00:00:02", BluetoothConnector.getMACAddress(collection, "ekgMove-", 1))
    }
}
