/*
 * Turns the Messages that LiveDataListener posts, each carrying one Parameter in obj, into
 * SensorEvents for the listeners the owner keeps per key. As a Handler built with the default
 * constructor, it is bound to the Looper of the thread that creates it, so listeners run there
 * rather than on the posting thread. Each message gets a fresh event, and signal parameters also
 * bump a per-key count that reset clears.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.lanteren;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.events.SensorEvent;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;

import de.lanteren.sensorinterface.Parameter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

class DataHandler extends Handler {
    final LanterenEkgMoveSensor owner;
    private SensorEvent event;
    /**
     * Counts signal messages per key (the Parameter's toString()); reset replaces it at
     * construction and before each transmission start.
     */
    private Map<String, Long> sampleCounter = null;
    private LanterenEkgMoveSensor collection;

    public DataHandler(LanterenEkgMoveSensor owner, LanterenEkgMoveSensor bluetoothEKG) {
        this.owner = owner;
        this.collection = bluetoothEKG;
        this.reset();
    }

    public void reset() {
        this.sampleCounter = new HashMap<>();
    }

    @Override
    public void handleMessage(Message msg) {
        // if no listeners registered for that sensor type, ignore it
        List<SensorEventListener> listeners = collection.listenersBySensorType.get(msg.obj
                .toString());
        // The owner creates a list for each of its six tags up front, so an empty list means no
        // listener wants that key.
        if (!listeners.isEmpty())
            simpleMessageHandler(msg, listeners);
        else
            Timber.tag("LiveTransmissionHandler").log(Log.DEBUG, "Unused LanterenEKGMove value: " +
                    "" + msg.what + ", " + msg.obj.toString());
    }

    private void simpleMessageHandler(Message msg, List<SensorEventListener> listeners) {
        // simple message handler
        Parameter data = (Parameter) msg.obj;
        Number[][] payload = data.getData();
        if (data.isSignal()) {

            Long counter = sampleCounter.get(msg.obj.toString());
            // The first message for a key stores 1 and each later one adds 1; the third signal
            // message for one key leaves 3.
            if (counter == null) {
                counter = 1L;
                sampleCounter.put(msg.obj.toString(), counter);
            } else {
                counter = counter + 1;
                sampleCounter.put(msg.obj.toString(), counter);
            }
            // construct sensor event
            event = new SensorEvent(payload.length);
            event.timestamp = new Date().getTime();
            event.sensor = collection.sensorByLanterenSensorType.get(msg.obj.toString());
            for (int i = 0; i < payload.length; i++) {
                event.values[i] = payload[i][0].floatValue();
            }
        } else {
            // Other parameters skip row 0, which LiveDataListener prints as the sample time, so a
            // 3-row payload gives two values from payload[1][0] and payload[2][0].
            event = new SensorEvent(payload.length - 1);
            event.timestamp = new Date().getTime();
            event.sensor = collection.sensorByLanterenSensorType.get(msg.obj.toString());
            for (int i = 0; i < payload.length - 1; i++) {
                event.values[i] = payload[i + 1][0].floatValue();
            }
        }
        // send SensorEvent to registered listeners
        for (SensorEventListener listener : listeners) {
            listener.onSensorChanged(event);
        }
    }
}
