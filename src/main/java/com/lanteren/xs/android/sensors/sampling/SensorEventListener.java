package com.lanteren.xs.android.sensors.sampling;

import com.lanteren.xs.android.sensors.sampling.events.SensorEvent;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;

/**
 * A NonAndroid Sensor Event Listener, very much like Android's SensorEventListener but without the Android context.
 *
 */
public interface SensorEventListener {

    /**
     * Invoked when the accuracy of a sensor has changed.
     *
     * @param sensor   The sensor which accuracy changed.
     * @param accuracy The new accuracy.
     */
    void onAccuracyChanged(Sensor sensor, int accuracy);

    /**
     * Invoked when the sensor has new data.
     *
     * @param sensorEvent The new sensor event.
     */
    void onSensorChanged(SensorEvent sensorEvent);
}
