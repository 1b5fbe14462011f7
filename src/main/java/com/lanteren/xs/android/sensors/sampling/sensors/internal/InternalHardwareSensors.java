package com.lanteren.xs.android.sensors.sampling.sensors.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;
import android.util.Pair;

import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.events.AndroidSensorEvent;
import com.lanteren.xs.android.sensors.sampling.sensors.SensorCollection;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorType;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * This simple Sensor Collection reads out all the internal Hardware Sensors that are available on the Android Platform.
 *
 */
public class InternalHardwareSensors extends SensorCollection {

    // Map from Android's sensor types to Sensor Types specified in this Collection.
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SensorType> sensorTypeMap = new HashMap<>();
    // All registered listeners for this collection and their associated Sensor listeners.
    private Set<Pair<Pair<SensorEventListener, android.hardware.SensorEventListener>, String>> listeners =
            new CopyOnWriteArraySet<>();
    // The system's SensorManager, specific for this collection.
    private SensorManager sensorManager;

    static {
        // Register our own Sensor Types for the ones we have here.
        SensorTypes.addSensorType(new SensorType("ACCELERATION", "Acceleration sensor ",
                new String[]{
                        "X [G]", "Y [G]", "Z [G]"
                }));
        SensorTypes.addSensorType(new SensorType("ACCELEROMETER", "Acceleration sensor (including gravity)",
                new String[]{
                        "X [G]", "Y [G]", "Z [G]"
                }));
        SensorTypes.addSensorType(new SensorType("GRAVITY", "Gravity sensor", new String[]{"X [G]"}));
        SensorTypes.addSensorType(new SensorType("GYROSCOPE", "Gyroscope sensor", new String[]{"X [w]", "Y [w]", "Z [w]"}));
        SensorTypes.addSensorType(new SensorType("LIGHT", "Light sensor", new String[]{"intensity [SI lux]"}));
        SensorTypes.addSensorType(new SensorType("MAGNETIC_FIELD", "Magnetic field sensor", new String[]{
                "X [uT]", "Y [uT]", "Z [uT]"
        }));
        SensorTypes.addSensorType(new SensorType("ORIENTATION", "Orientation sensor",
                new String[]{
                        "Azi [deg]", "Pit [deg]", "Roll [deg]"
                }));
        SensorTypes.addSensorType(new SensorType("ROTATION", "Rotation sensor",
                new String[]{
                        "X*sin(phi/2) []", "X*sin(phi/2) []", "X*sin(phi/2) []"
                }));
        SensorTypes.addSensorType(new SensorType("PRESSURE", "Pressure sensor", new String[]{"X [bar]"}));
        SensorTypes.addSensorType(new SensorType("PROXIMITY", "Proximity sensor", new String[]{"X [cm]"}));
        SensorTypes.addSensorType(new SensorType("TEMPERATURE", "temperature sensor", new String[]{"X [degF]"}));
    }

    /**
     * Constructs the internal hardware Sensor Collection.
     */
    public InternalHardwareSensors() {
        // The static block ran at class loading, so the lookups below find the types it
        // registered.
        super();
        // Connected from the start, so a new connection listener is notified at once instead of
        // triggering connect.
        connected = true;
        // Create map of Android Sensor Types to our Sensor Types.
        sensorTypeMap.put(Sensor.TYPE_ACCELEROMETER, SensorTypes.getTypeByTag("ACCELEROMETER"));
        // Only these Android types are mapped; no sensor of this collection is given ACCELERATION,
        // GRAVITY, ORIENTATION, ROTATION or TEMPERATURE.
        sensorTypeMap.put(Sensor.TYPE_GYROSCOPE, SensorTypes.getTypeByTag("GYROSCOPE"));
        sensorTypeMap.put(Sensor.TYPE_LIGHT, SensorTypes.getTypeByTag("LIGHT"));
        sensorTypeMap.put(Sensor.TYPE_MAGNETIC_FIELD, SensorTypes.getTypeByTag("MAGNETIC_FIELD"));
        sensorTypeMap.put(Sensor.TYPE_PRESSURE, SensorTypes.getTypeByTag("PRESSURE"));
        sensorTypeMap.put(Sensor.TYPE_PROXIMITY, SensorTypes.getTypeByTag("PROXIMITY"));
    }

    /**
     * Returns the Android sensor mapped by our Custom Sensor Type.
     *
     * @param type The Sensor Type to look up.
     */
    private Sensor getAndroidSensor(SensorType type) {
        // Needs init to have set sensorManager. Android returns only the default sensor of a type,
        // so two device sensors of one type resolve to the same Android sensor.
        return sensorManager.getDefaultSensor(getAndroidSensorType(type));
    }

    /**
     * Retrieves the Android specific Sensor Type from our Custom Sensor Type.
     *
     * @param type Sensor Type to look up.
     * @return The Android Sensor Type or -1 if not mapped.
     */
    private int getAndroidSensorType(SensorType type) {
        for (Map.Entry<Integer, SensorType> entry : sensorTypeMap.entrySet()) {
            // Matches by tag, not by instance.
            if (entry.getValue().tag().equals(type.tag())) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Gets our Custom Sensor Type from an Android Sensor Type.
     *
     * @param androidSensorType Android Sensor Type to look up.
     */
    private SensorType getGlobalSensorType(int androidSensorType) {
        SensorType result = sensorTypeMap.get(androidSensorType);
        // Android types outside the map fall back to the type registered under the tag "UNKOWN",
        // spelled as here.
        return result == null ? SensorTypes.getTypeByTag("UNKOWN") : result;
    }

    @Override
    public void init(Context context) {
        // SensorManager can call init twice on one collection; without this guard every device
        // sensor would be added again.
        if (initialized) {
            return;
        }
        super.init(context);
        // Register this collection's Sensor Manager.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Get all Android Sensors and register them to our Collection.
        List<Sensor> deviceSensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        // Every device sensor is added, whether its type is mapped or not, with Android's name,
        // vendor and figures.
        for (Sensor sensor : deviceSensorList) {
            SensorType type = getGlobalSensorType(sensor.getType());
            com.lanteren.xs.android.sensors.sampling.sensors.Sensor newSensor = new com.lanteren.xs.android.sensors.sampling.sensors.Sensor(this, sensor.getName(),
                    sensor.getVendor(), sensor.getVersion(), sensor.getMaximumRange(),
                    sensor.getResolution(), sensor.getPower(), type);
            sensors.add(newSensor);
        }
    }

    @Override
    public boolean registerListener(SensorEventListener listener,
                                    com.lanteren.xs.android.sensors.sampling.sensors.Sensor sensor, int us) {
        // Create Android specific sensor listener.
        android.hardware.SensorEventListener androidSensorListener =
                new AndroidSensorEventListener(listener, sensor);
        // Store listener and associated Android listener to unregister the corresponding Android listener later on.
        Pair<SensorEventListener, android.hardware.SensorEventListener> listenerPair = new
                Pair<>(listener, androidSensorListener);
        // Create tag for listener on specific sensor type for easier lookup.
        Pair<Pair<SensorEventListener, android.hardware.SensorEventListener>, String> item = new
                Pair<>(listenerPair, sensor.getCollectionName() + "." + sensor.getName());
        // The Android listener is always new, so look for the same listener on the same sensor.
        boolean alreadyRegistered = false;
        for (Pair<Pair<SensorEventListener, android.hardware.SensorEventListener>, String> entry : listeners) {
            // The sensor is matched by its "collection.name" string, so two sensors of this
            // collection that share a name count as one.
            if (entry.first.first.equals(listener) && entry.second.equals(item.second)) {
                alreadyRegistered = true;
            }
        }
        // Add and register listener if it is new.
        if (!alreadyRegistered && listeners.add(item)) {
            // Android reads values 0 to 3 as the SENSOR_DELAY constants rather than microseconds.
            // If getAndroidSensor yields null, Android returns false.
            boolean registered = sensorManager.registerListener(androidSensorListener,
                    getAndroidSensor(sensor.getType()), us);
            // The entry stays in listeners even when Android refuses, so a retry for the same
            // listener and sensor returns false.
            if (!registered) {
                Timber.log(Log.ERROR, "Sensor " + sensor.getCollectionName() + "." + sensor.getName()
                        + " seems unsupported.");
            }
            return registered;
        } else {
            Timber.log(Log.INFO, "Listener " + listener.toString() + " already registered for sensor "
                    + sensor.getCollectionName() + "." + sensor.getName());
            return false;
        }
    }

    @Override
    public void unregisterListener(SensorEventListener listener,
                                   com.lanteren.xs.android.sensors.sampling.sensors.Sensor sensor) {
        // Search the listener.
        Iterator<Pair<Pair<SensorEventListener, android.hardware.SensorEventListener>, String>> iterator =
                listeners.iterator();
        Pair<Pair<SensorEventListener, android.hardware.SensorEventListener>, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (entry.first.first.equals(listener) && entry.second.equals(
                    sensor.getCollectionName() + "." + sensor.getName())) {
                // If found, unregister and remove it.
                sensorManager.unregisterListener(entry.first.second, getAndroidSensor(sensor.getType()));
                // Removes through the set. The copy-on-write iterator walks a snapshot, so this is
                // allowed mid-loop, and the iterator's own remove is unsupported.
                listeners.remove(entry);
            }
        }
    }

    /**
     * Our own implementation of Android's SensorEvent listener.
     */
    private class AndroidSensorEventListener implements android.hardware.SensorEventListener {

        SensorEventListener sensorListener;
        com.lanteren.xs.android.sensors.sampling.sensors.Sensor sensor;

        /**
         * One wrapper is made per registration, and unregistering hands Android the exact instance
         * stored in listeners.
         */
        public AndroidSensorEventListener(SensorEventListener listener,
                                          com.lanteren.xs.android.sensors.sampling.sensors.Sensor sensor) {
            this.sensorListener = listener;
            this.sensor = sensor;
        }

        /**
         * Accuracy changes never reach the wrapped listener; each event still carries its own
         * accuracy.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Not supported.
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            AndroidSensorEvent avent = new AndroidSensorEvent(event, sensor);
            // Runs on the thread Android delivers events on, which is the main thread for the
            // registerListener overload used, with a new event per reading.
            sensorListener.onSensorChanged(avent);
        }
    }
}
