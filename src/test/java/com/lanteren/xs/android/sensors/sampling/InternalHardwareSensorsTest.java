/*
 * Checks that the sensor wrappers pass readings from the Android sensor framework on to the
 * project's own SensorEventListener, under Robolectric. The first test adds a shadow accelerometer
 * to the SensorManager and looks it up in InternalHardwareSensors by its tag. It then registers a
 * listener and sends one event before unregistering and one after, so exactly one event must
 * arrive, carrying boxed floats and the wrapper sensor. The second test registers on the Time
 * collection's tick sensor at the fastest rate and waits on a latch for one event.
 */
package com.lanteren.xs.android.sensors.sampling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.sensors.sampling.events.SensorEvent;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;
import com.lanteren.xs.android.sensors.sampling.sensors.internal.InternalHardwareSensors;
import com.lanteren.xs.android.sensors.sampling.sensors.internal.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalHardwareSensorsTest {

    @Test
    public void thePhonesAccelerometerIsOfferedByItsTagAndDeliversEventsToItsListener() {
        Context context = ApplicationProvider.getApplicationContext();
        SensorManager androidSensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow before init is called, and the lookup by tag
        // below relies on finding it.
        shadowOf(androidSensors).addSensor(accelerometer);

        InternalHardwareSensors collection = new InternalHardwareSensors();
        collection.init(context);
        // get(0) fails the test if the tag yields no sensor, so this line also checks that the
        // accelerometer is offered under that tag.
        Sensor sensor = collection.getSensorList("ACCELEROMETER").get(0);
        List<SensorEvent> events = new ArrayList<>();
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                events.add(sensorEvent);
            }
        };
        // The same listener and wrapper sensor are passed to unregisterListener below, so the pair
        // must match what was registered here.
        assertTrue(collection.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME));

        shadowOf(androidSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.81f, 0f}).setTimestamp(System.nanoTime()).build());
        // The second event is sent only after this call, so the size check of 1 below is what
        // shows the unregistration took effect.
        collection.unregisterListener(listener, sensor);
        shadowOf(androidSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1f, 1f, 1f}).setTimestamp(System.nanoTime()).build());

        assertEquals(1, events.size());
        // The expected array is Float[], not float[], because the event's values hold boxed
        // floats.
        assertArrayEquals(new Float[]{0f, 9.81f, 0f}, events.get(0).values);
        assertEquals(sensor, events.get(0).sensor);
    }

    @Test
    public void theTimeCollectionTicksAtTheFastestRate() throws Exception {
        Time time = new Time();
        time.init(ApplicationProvider.getApplicationContext());
        Sensor tick = time.getSensor("TICK");
        CountDownLatch ticked = new CountDownLatch(1);
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                ticked.countDown();
            }
        };
        assertTrue(time.registerListener(listener, tick, SensorManager.SENSOR_DELAY_FASTEST));

        // The wait is capped at 5 seconds so a tick that never comes fails the test instead of
        // hanging it; the listener is removed only afterwards.
        assertTrue(ticked.await(5, TimeUnit.SECONDS));
        time.unregisterListener(listener, tick);
    }
}
