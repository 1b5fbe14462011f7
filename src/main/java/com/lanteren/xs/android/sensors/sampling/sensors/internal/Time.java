package com.lanteren.xs.android.sensors.sampling.sensors.internal;

import android.content.Context;
import android.util.Log;

import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.events.SensorEvent;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;
import com.lanteren.xs.android.sensors.sampling.sensors.SensorCollection;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorType;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorTypes;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Simple time sensor, providing a hardware sensor simulation of the hardware wall clock with an arbitrary tick frequency.
 *
 */
public class Time extends SensorCollection {

    private TimerTask timerTask = null;
    private List<SensorEventListener> listeners = new CopyOnWriteArrayList<>();
    private Timer timer = new Timer();

    static {
        // Register our own Sensor Types for the ones we have here.
        SensorTypes.addSensorType(new SensorType("TICK", "Time tick sensor", new String[]{"Tick"}));
    }

    /**
     * Constructor of the time Sensor Collection, simply creates a new timer task for itself.
     */
    public Time() {
        super();
        // Connected from construction, so connection listeners are notified at once.
        connected = true;
        timerTask = new MyTimerTask(this);
    }

    @Override
    public void init(Context context) {
        if (initialized) {
            return;
        }
        super.init(context);
        sensors.add(new com.lanteren.xs.android.sensors.sampling.sensors.Sensor(this, "Time Tick", "",
                1, 1, 0, 0, SensorTypes.getTypeByTag("TICK")));
    }

    /**
     * Notifies all registered listeners.
     */
    public void notifyListeners() {
        // One event per tick is shared by all listeners, and no sensor or timestamp is set on it
        // here.
        SensorEvent evt = new SensorEvent(1);
        evt.values[0] = 1f;
        for (SensorEventListener listener : listeners) {
            listener.onSensorChanged(evt);
        }
    }

    @Override
    public boolean registerListener(SensorEventListener listener, com.lanteren.xs.android.sensors.sampling.sensors.Sensor sensor, int us) {
        Timber.log(Log.DEBUG, "Registering time listener");
        // If first listener, start timer.
        if (listeners.isEmpty()) {
            // The timer starts only for the first listener, after 1 s, and the rates of later
            // listeners are ignored. The period is us / 1000 ms: 500000 µs gives 500 ms, and
            // anything under 1000 µs is raised to 1 ms, the shortest period Timer accepts.
            timer.scheduleAtFixedRate(timerTask, 1000, Math.max(1, us / 1000));
        }
        // Add listener if not already added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void unregisterListener(SensorEventListener listener, com.lanteren.xs.android.sensors.sampling.sensors.Sensor sensor) {
        // Remove listener if present.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        // If last listener, stop timer and prepare a fresh one for the next registration.
        if (listeners.isEmpty()) {
            timer.cancel();
            // A cancelled Timer cannot schedule tasks again, so both the timer and its task are
            // replaced.
            timer = new Timer();
            timerTask = new MyTimerTask(this);
        }
    }

    /**
     * Own Timer task, which handles the tick's of the time sensor collection.
     */
    private class MyTimerTask extends TimerTask {

        Time timeSensorCollection;

        public MyTimerTask(Time tsc) {
            timeSensorCollection = tsc;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread, not on the thread that registered the listener.
            timeSensorCollection.notifyListeners();
        }
    }
}
