/*
 * Exposes a Bluetooth ECG and motion device, reached through the sensorinterface library, as six
 * app Sensors keyed by short device names. getSensorList connects if needed and records which
 * types to stream. The first registered listener starts live transmission, which waits for
 * onConnected if the connect thread has not finished, and removing the last listener stops it and
 * closes the connection. Samples go from LiveDataListener to the hRefresh DataHandler, which reads
 * listenersBySensorType and sensorByLanterenSensorType to build and deliver events. Types must be
 * requested through getSensorList before the first registration, because the requested set is
 * frozen at that point.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.lanteren;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.connectors.BluetoothConnector;
import com.lanteren.xs.android.sensors.sampling.sensors.BluetoothSensorCollection;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorType;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorTypes;

import de.lanteren.sensorinterface.ConnectorFactory;
import de.lanteren.sensorinterface.MeasurementConfiguration;
import de.lanteren.sensorinterface.Parameter;
import de.lanteren.sensorinterface.SensorMobile;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

public class LanterenEkgMoveSensor extends BluetoothSensorCollection{

    /**
     * Maps device key to global SensorType; its keys are the names passed to
     * setLiveTransmissionEnable and the keys of the per-type maps below.
     */
    private static Map<String, SensorType> sensorTypeMap = new HashMap<>();

    static {
        // The six global types are registered once per class load, before the map below looks them
        // up by tag.
        SensorTypes.addSensorType(new SensorType("PRESSURE", "Pressure sensor",
                new String[]{"X [Pa]"}));
        SensorTypes.addSensorType(new SensorType("TEMPERATURE", "temperature sensor",
                new String[]{"X [degC]"}));
        SensorTypes.addSensorType(new SensorType("ACCELERATION", "Acceleration sensor",
                new String[]{"X [G]", "Y [G]", "Z [G]"}));
        SensorTypes.addSensorType(new SensorType("ECG", "Heartrate sensor",
                new String[]{"X [mV]"}));
        SensorTypes.addSensorType(new SensorType("HEARTRATE", "Heartrate sensor",
                new String[]{"X [1/min]"}));
        SensorTypes.addSensorType(new SensorType("ECG-NN", "Heartrate sensor",
                new String[]{"X [s]"}));

        sensorTypeMap.put("press", SensorTypes.getTypeByTag("PRESSURE"));
        sensorTypeMap.put("temp", SensorTypes.getTypeByTag("TEMPERATURE"));
        sensorTypeMap.put("acc", SensorTypes.getTypeByTag("ACCELEROMETER"));
        sensorTypeMap.put("ecg", SensorTypes.getTypeByTag("ECG"));
        sensorTypeMap.put("bpmList", SensorTypes.getTypeByTag("HEARTRATE"));
        sensorTypeMap.put("nnList", SensorTypes.getTypeByTag("ECG-NN"));
    }

    /**
     * Library handle for the device; connectSensor fetches a fresh one on each attempt, and
     * ConnectRunnable and the transmission methods use it.
     */
    SensorMobile sensor = null;
    /**
     * Types to enable at the next start. The set is made unmodifiable at the first registration
     * and copied back into a mutable set when the last listener leaves, which keeps the types
     * already recorded.
     */
    private Set<SensorType> requestedSensorTypes = new HashSet<>();
    /**
     * Holds one list per device key, filled in the constructor; DataHandler reads it to choose who
     * gets each event.
     */
    Map<String, List<SensorEventListener>> listenersBySensorType = new HashMap<>();
    Map<String, Sensor> sensorByLanterenSensorType = new HashMap<>();
    /**
     * Pairs each listener with "collectionName.sensorName"; being copy-on-write, the set lets
     * unregisterListener remove pairs while iterating without a ConcurrentModificationException.
     */
    private Set<Pair<SensorEventListener, String>> listeners = new CopyOnWriteArraySet<>();
    private boolean liveTransmisson = false;
    /**
     * Set when a start is requested before the connection is up; onConnected then runs the start,
     * and stopLiveTransmission cancels it.
     */
    private boolean pendingLiveTransmissionStart = false;
    private String bluetoothAddress = null;
    /**
     * True while a connect thread may be running; connectSensor checks it so that only one attempt
     * starts at a time.
     */
    private boolean connecting = false;

    public LanterenEkgMoveSensor() {
        // create a sensor for each lanteren sensor type
        for (String tag : new String[]{"press", "temp", "acc", "ecg", "bpmList", "nnList"}) {
            // Each tag's Sensor gets its type from the global registry by the mapped type's tag;
            // an unmapped tag would fall back to the UNKOWN type.
            Sensor sensor = new Sensor(this, tag, "lanteren", 0, 0, 1, 0, SensorTypes
                    .getTypeByTag(getGlobalSensorType(tag).tag()));
            sensors.add(sensor);
            // An empty list is stored per tag so that later lookups by a known tag never return
            // null.
            listenersBySensorType.put(tag, new LinkedList<SensorEventListener>());
            sensorByLanterenSensorType.put(tag, sensor);
        }
    }

    /**
     * Stops a running measurement before closing. A failed stop is only logged, and the flag is
     * cleared anyway so close still runs; with no handle yet, nothing happens.
     */
    public void disconnect() {
        if (sensor != null) {
            Timber.tag(TAG).log(Log.DEBUG, "Close connection to sensor.");
            if (liveTransmisson) {
                try {
                    sensor.stopMeasurement();
                } catch (IOException e) {
                    Timber.tag(TAG).log(Log.DEBUG, "Failed to stop measurement.");
                }
                liveTransmisson = false;
            }
            sensor.close();
        }
    }

    @Override
    public void init(Context context) {
        if (!initialized) {
            super.init(context);
        }
    }

    @Override
    public boolean registerListener(SensorEventListener eventListener, Sensor
            sensor, int powerMode) {
        // The pair set rejects a duplicate listener and sensor pair, but the per-key list on the
        // next line is appended to either way.
        Boolean addedSuccessfully = listeners.add(new Pair<>(eventListener, sensor
                .getCollectionName() + "." + sensor.getName()));
        listenersBySensorType.get(getLanterenSensorType(sensor.getType())).add(eventListener);

        if (!addedSuccessfully) {
            Timber.tag(TAG).log(Log.INFO, "Listener " + eventListener.toString() + " already "
                    + "registered for sensor " + sensor.getCollectionName() + "." + sensor.getName());
        } else {
            Timber.tag(TAG).log(Log.INFO, "Listener registered for " + sensor.getCollectionName
                    () + "." + sensor.getName() + ".");
            // Only the first pair starts transmission. If the device is not connected yet,
            // startLiveTransmission only marks the start pending and returns normally, so the call
            // still returns true.
            if (listeners.size() == 1 && !liveTransmisson) {
                synchronized (this) {
                    try {
                        startLiveTransmission();
                    } catch (IOException e) {
                        // An IOException makes the result false. An InterruptedException is only
                        // printed, and the registration stands.
                        e.printStackTrace();
                        addedSuccessfully = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // make requestedSensorTypes Set immutable
                    requestedSensorTypes = Collections.unmodifiableSet(requestedSensorTypes);
                }
                // A failed start leaves nothing registered, so the next registration starts again.
                if (!addedSuccessfully)
                    unregisterListener(eventListener, sensor);
            }
        }

        return addedSuccessfully;
    }

    @Override
    public void unregisterListener(SensorEventListener
                                           listener, Sensor sensor) {
        // LinkedList.remove drops only the first occurrence of the listener from the key's list.
        listenersBySensorType.get(getLanterenSensorType(sensor.getType())).remove(listener);
        for (Pair<SensorEventListener, String> listenerSensorTuple : listeners) {
            if (listenerSensorTuple.first.equals(listener) &&
                    listenerSensorTuple.second.equals(sensor.getCollectionName() + "." + sensor
                            .getName())) {
                listeners.remove(listenerSensorTuple);
            }
        }
        // Once no pair is left, transmission stops and the requested set becomes mutable again; if
        // stopping throws, the error is logged and the set stays frozen.
        if (listeners.isEmpty()) try {
            stopLiveTransmission();
            requestedSensorTypes = new HashSet<>(requestedSensorTypes);
        } catch (IOException e) {
            Timber.tag(TAG).log(Log.ERROR, "Error on stopping live transmission.");
            e.printStackTrace();
        }
    }

    @Override
    public List<Sensor> getSensorList(String powerMode) {
        // connect only starts an asynchronous attempt, so the list may be returned while the
        // connection is still pending.
        if (!connected)
            connect();
        List<Sensor> requestedSensors = super.getSensorList(powerMode);
        Boolean addedSuccessfully = true;
        for (Sensor requestedSensor : requestedSensors) {
            Timber.tag(TAG).log(Log.DEBUG, requestedSensor.getType().tag()
                    + " requested from lanterenEkgMove");
            // Each listed type is recorded for parameter selection at the next start. Once the
            // first listener registered, the set is read-only and refuses every type; a refusal
            // while transmission runs makes the whole call return null.
            boolean added;
            try {
                added = requestedSensorTypes.add(requestedSensor.getType());
            } catch (UnsupportedOperationException e) {
                added = false;
            }
            // Outside transmission a refused add, such as a type already in the set, is ignored;
            // two calls before any listener both return the list.
            if (!added && liveTransmisson) {
                // Live transmission already started.
                addedSuccessfully = false;
            }
        }

        if (!addedSuccessfully) {
            requestedSensors = null;
            Timber.tag(TAG).log(Log.INFO, "Could not add requested sensor type, transmission " +
                    "probably already started.");
        }

        return requestedSensors;
    }

    private SensorType getGlobalSensorType(String lanterenSensorType) {
        // Keys outside the map fall back to the type registered under "UNKOWN".
        SensorType result = sensorTypeMap.get(lanterenSensorType);
        if (result == null)
            result = SensorTypes.getTypeByTag("UNKOWN");
        return result;
    }

    private String getLanterenSensorType(SensorType sensorType) {
        // Does a linear search over the map by tag and returns "" when no entry's type has the
        // given tag.
        String result = "";
        for (Map.Entry<String, SensorType> stringSensorTypeEntry : sensorTypeMap.entrySet()) {
            if (stringSensorTypeEntry.getValue().tag().equals(sensorType.tag())) {
                result = stringSensorTypeEntry.getKey();
                break;
            }
        }
        return result;
    }

    private void selectAndEnableParameter() throws IOException {
        if (sensor == null) {
            Timber.tag(TAG).log(Log.ERROR, "Sensor not available. Can't enable parameters for " +
                    "live transmission.");
        } else {
            // deselect everything
            List<Parameter> availableSensorTypes = sensor.getParameterInfos();
            for (Parameter parameter : availableSensorTypes) {
                System.out.println(parameter);
                sensor.setLiveTransmissionEnable(parameter.getParameterName(), false);
            }
            for (SensorType sensorType : requestedSensorTypes) {
                sensor.setLiveTransmissionEnable(getLanterenSensorType(sensorType), true);
            }
        }
    }

    @Override
    public boolean connect() {
        // Looks the address up by the ekgMove- prefix and this collection's id. A null result
        // means no match yet, so no attempt is made and false is returned.
        String address = BluetoothConnector.getMACAddress(this, "ekgMove-", id);
        if (address == null) {
            Timber.tag(TAG).log(Log.DEBUG, "Bluetooth device ekgMove- not found, waiting for " +
                    "discovery result.");
            return false;
        } else return setMACAddress(address);
    }

    @Override
    public boolean setMACAddress(String macAddress) {
        // The address is kept for later attempts; the result is connectSensor's, true only if a
        // connect thread started.
        bluetoothAddress = macAddress;
        Timber.tag(TAG).log(Log.DEBUG, "MAC address set to " + macAddress);
        return connectSensor();
    }

    /**
     * Returns true only when a connect thread was started; the outcome arrives later through
     * onConnected or onConnectionFailed. The connecting flag keeps a second thread from being
     * started; both of these clear it, and so does a return without a thread.
     */
    private boolean connectSensor() {
        if (connecting)
            return false;
        connecting = true;

        // Logs every frame of the current call stack at INFO to show which path asked for the
        // connection.
        for (StackTraceElement ste : new Throwable().getStackTrace()) {
            Timber.tag(TAG).log(Log.INFO, ste.toString());
        }

        if (connected) {
            Timber.tag(TAG).log(Log.DEBUG, "Bluetooth sensor already connected.");
        } else if (bluetoothAddress == null) {
            Timber.tag(TAG).log(Log.ERROR, "Bluetooth address not set, can't connect.");
        } else {
            Timber.tag(TAG).log(Log.DEBUG, "Get instance of ConnectorMobile.");
            // A new handle is fetched on every attempt and replaces any earlier one.
            sensor = ConnectorFactory.getConnectorMobile().getBluetoothSensor(bluetoothAddress);

            Thread connect = new Thread(new ConnectRunnable(this));
            connect.start();

            return true;
        }
        connecting = false;
        return false;
    }

    /**
     * Runs a transmission start that was requested before the sensor was connected.
     */
    final void onConnected() {
        // Runs on the connect thread. Connection listeners are notified before any pending start,
        // and exceptions from that start are only printed.
        connected = true;
        connecting = false;
        Timber.tag(TAG).log(Log.INFO, "Connection to " + bluetoothAddress + " established.");

        notifyConnectionListeners(0);

        if (pendingLiveTransmissionStart) try {
            startLiveTransmission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void onConnectionFailed() {
        // Only clears the guard: connected stays false and the handle is kept, so a later connect
        // or setMACAddress can try again.
        connecting = false;
        Timber.tag(TAG).log(Log.ERROR, "Connection to " + bluetoothAddress + " failed.");
    }

    /**
     * Without a connected sensor, the start is remembered and carried out by onConnected. Order:
     * select parameters, reset counters, attach the data listener, then start the measurement, and
     * only then set the flags.
     */
    private void startLiveTransmission() throws IOException, InterruptedException {
        if (liveTransmisson) {
            Timber.tag(TAG).log(Log.ERROR, "Live transmission in progress.");
        } else if (sensor == null || !connected) {
            // cache transmission start attempt for delayed execution
            pendingLiveTransmissionStart = true;
            Timber.tag(TAG).log(Log.ERROR, "Sensor not available. Waiting for connection.");
        } else {
            try {
                // A failed parameter selection is only printed, and the measurement still starts
                // with whatever parameters the device has enabled.
                selectAndEnableParameter();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // reset counter
            hRefresh.reset();
            // A new listener is attached on every start and forwards samples to hRefresh.
            sensor.setLiveDataListener(new LiveDataListener(this));

            // configure and start the measurement
            MeasurementConfiguration config = new MeasurementConfiguration();
            config.setDuration(604800L);
            config.setFeatureInterval(1);
            config.setStartAfterUnplug(false);
            config.setStartDate(null);
            // If startMeasurement throws, the flags below are left alone: liveTransmisson stays
            // false and a pending start stays pending.
            sensor.startMeasurement(config);
            liveTransmisson = true;
            pendingLiveTransmissionStart = false;
        }

    }

    private void stopLiveTransmission() throws IOException {
        // cancel pending transmission start
        pendingLiveTransmissionStart = false;

        // The pending flag is cleared even when nothing is running, which cancels a start still
        // waiting for onConnected.
        if (liveTransmisson) {
            Timber.tag(TAG).log(Log.DEBUG, "Stopping live transmission...");
            sensor.stopMeasurement();
            liveTransmisson = false;
            Timber.tag(TAG).log(Log.DEBUG, "Live transmission stopped.");
            // disconnect sees liveTransmisson already false and only closes the handle. Because
            // connected is cleared, the next start waits for a new connection, such as one begun
            // by getSensorList.
            disconnect();
            connected = false;
        }
    }

    /**
     * Created during field initialisation, before the constructor body runs, with this object as
     * both owner and collection; as a Handler it binds to the Looper of the constructing thread.
     */
    public DataHandler hRefresh = new DataHandler(this, this);
}
