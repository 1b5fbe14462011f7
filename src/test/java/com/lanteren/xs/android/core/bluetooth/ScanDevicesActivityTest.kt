/*
 * Opens the sensor scan screen with a StandInSensor as the only Bluetooth client in Koin, whose
 * scan yields its device once. The test checks that the list shows that one sensor and that
 * tapping it finishes the activity with RESULT_OK and the sensor's name and MAC as extras.
 */
package com.lanteren.xs.android.core.bluetooth

import android.app.Activity
import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.bluetooth.features.scandevices.ScanDevicesActivity
import com.polidea.rxandroidble2.RxBleClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanDevicesActivityTest {

    /**
     * The test starts Koin itself, so Koin is stopped afterwards to let the next test start it
     * again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun theSensorInRangeIsListedAndPickingItReturnsItsNameAndMac() {
        val sensor = StandInSensor("00:11:22:33:44:55", "LANTEREN Sensor 1", "1.14.2", false, 80)
        startKoin { modules(module { single<RxBleClient> { sensor.client() } }) }
        val controller = Robolectric.buildActivity(ScanDevicesActivity::class.java)
        // The theme goes on the activity before setup() runs onCreate, so its views inflate under
        // an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val activity = controller.setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.ble_devices)!!
        // RecyclerView creates its row views only when laid out; without measure and layout,
        // getChildAt(0) would return null.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()

        // Robolectric keeps what the activity passed to setResult.
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(sensor.name, result.getStringExtra(ScanDevicesActivity.SENSOR_NAME))
        assertEquals(sensor.mac, result.getStringExtra(ScanDevicesActivity.SENSOR_MAC))
    }
}
