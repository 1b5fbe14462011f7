/*
 * Tests the wrapper around the device interface: holding and starting measurement on registration,
 * and routing live data to the sensor named by each parameter. device() builds a dynamic proxy of
 * SensorMobile that logs each called method's name and returns harmless defaults. parameter()
 * builds a Parameter holding the given values as one-value rows. The tests set the wrapper's
 * sensor field directly to such a proxy and drive onConnected or registerListener, then inspect
 * the logged calls. Finally LiveDataListener feeds a batch whose events reach the listeners once
 * the main looper is idled.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.lanteren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.events.SensorEvent;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;

import de.lanteren.sensorinterface.Parameter;
import de.lanteren.sensorinterface.SensorMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Live data of an ekgMove reaches the listeners of its parameter's sensor: a signal as is, a list without its time row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanterenEkgMoveSensorTest {

    private static Parameter parameter(String name, boolean signal, Number... rows) {
        // Each value becomes a row of one value, so parameter("bpmList", false, 1000L, 72) yields
        // {{1000}, {72}}, and getNumChannels reports the row count, 2 here.
        Number[][] data = new Number[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            data[i] = new Number[]{rows[i]};
        }
        return new Parameter() {
            public String getParameterName() { return name; }
            public Vector<String> getChannelNames() { return new Vector<>(); }
            public Vector<String> getChannelUnits() { return new Vector<>(); }
            public double getSampleRate() { return 1; }
            public int getNumChannels() { return rows.length; }
            public Number[][] getData() { return data; }
            public boolean isSignal() { return signal; }
        };
    }

    /** A device that records the names of the calls made to it; startMeasurement throws startError, if one is given. */
    private static SensorMobile device(List<String> calls, IOException startError) {
        // The handler serves every method of the interface and logs the name first, so a
        // startMeasurement that throws is still recorded.
        return (SensorMobile) Proxy.newProxyInstance(SensorMobile.class.getClassLoader(), new Class<?>[]{SensorMobile.class}, (proxy, method, args) -> {
            calls.add(method.getName());
            if (startError != null && method.getName().equals("startMeasurement")) throw startError;
            // Boolean methods get TRUE and Vector methods an empty Vector, so callers neither
            // unbox null nor iterate null; every other method, void ones included, gets null.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == Vector.class ? new Vector<>() : null;
        });
    }

    /**
     * Ignores all events, for tests that look only at registration results and the calls made to
     * the device.
     */
    private static final SensorEventListener NO_OP = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) { }
        public void onAccuracyChanged(Sensor s, int accuracy) { }
    };

    @Test
    public void aStartAskedForBeforeTheConnectionRunsOnceConnectedAndListingThenReturnsNull() {
        LanterenEkgMoveSensor ekgMove = new LanterenEkgMoveSensor();
        List<String> calls = new ArrayList<>();
        ekgMove.sensor = device(calls, null); // as connectSensor leaves it while its thread connects
        // Registering before onConnected succeeds, yet startMeasurement is not called until the
        // connection is reported.
        assertTrue(ekgMove.registerListener(NO_OP, ekgMove.sensorByLanterenSensorType.get("press"), 0));
        assertFalse(calls.contains("startMeasurement"));

        ekgMove.onConnected();
        assertTrue(calls.contains("startMeasurement"));
        // Once connected, the "*" lookup gives null rather than a list.
        assertNull(ekgMove.getSensorList("*"));
    }

    @Test
    public void aFailedStartRegistersNothingSoTheNextRegistrationStartsAgain() {
        LanterenEkgMoveSensor ekgMove = new LanterenEkgMoveSensor();
        Sensor pressure = ekgMove.sensorByLanterenSensorType.get("press");
        // onConnected runs first here, so the registration below tries to start at once and meets
        // the IOException.
        ekgMove.sensor = device(new ArrayList<>(), new IOException("link lost"));
        ekgMove.onConnected();
        // The failed start makes the registration return false and leaves no listener behind.
        assertFalse(ekgMove.registerListener(NO_OP, pressure, 0));

        List<String> calls = new ArrayList<>();
        ekgMove.sensor = device(calls, null);
        // startMeasurement is called again on the new device, so the previous failure left the
        // wrapper in the same state as before any registration.
        assertTrue(ekgMove.registerListener(NO_OP, pressure, 0));
        assertTrue(calls.contains("startMeasurement"));
    }

    @Test
    public void liveDataReachesTheListenersOfItsParameter() {
        LanterenEkgMoveSensor ekgMove = new LanterenEkgMoveSensor();
        List<SensorEvent> pressure = new ArrayList<>();
        List<SensorEvent> heartRate = new ArrayList<>();
        // Each parameter name gets its own event list, so an event routed to the wrong sensor
        // would show up in the other list.
        for (Object[] pair : new Object[][]{{"press", pressure}, {"bpmList", heartRate}}) {
            Sensor sensor = ekgMove.sensorByLanterenSensorType.get((String) pair[0]);
            @SuppressWarnings("unchecked") List<SensorEvent> events = (List<SensorEvent>) pair[1];
            ekgMove.registerListener(new SensorEventListener() {
                public void onSensorChanged(SensorEvent event) { events.add(event); }
                public void onAccuracyChanged(Sensor s, int accuracy) { }
            }, sensor, 0);
        }

        // "press" is a signal with the single value 1013.5f; "bpmList" is a list whose first row,
        // 1000L, is its time row, followed by the value 72.
        Vector<Parameter> batch = new Vector<>(List.of(parameter("press", true, 1013.5f), parameter("bpmList", false, 1000L, 72)));
        new LiveDataListener(ekgMove).processLiveData(1, 0L, batch);
        // The events are delivered through the main looper, so the lists stay empty until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pressure.size());
        assertArrayEquals(new Float[]{1013.5f}, pressure.get(0).values);
        assertEquals("press", pressure.get(0).sensor.getName());
        // The time row 1000 is dropped and the int 72 arrives as the float 72f, while the signal's
        // value passes unchanged.
        assertArrayEquals(new Float[]{72f}, heartRate.get(0).values);
    }
}
