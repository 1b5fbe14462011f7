package com.lanteren.xs.android.sensors.sampling.events;

import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;

/**
 * Simple Wrapper class for Android sensor events
 * fits them to the non-Android SensorEvent
 *
 */
public class AndroidSensorEvent extends SensorEvent {

    public AndroidSensorEvent(android.hardware.SensorEvent event, Sensor sensor) {
        // Channel count follows the Android event, and the constructor without a byte channel is
        // used, so byteValues stays null.
        super(event.values.length);
        accuracy = event.accuracy;
        this.sensor = sensor;
        // Convert the event's nanosecond timestamp into wall clock milliseconds.
        timestamp = System.currentTimeMillis() - ((System.nanoTime() - event.timestamp) / 1000000);
        for (int i = 0; i < event.values.length; ++i) {
            values[i] = event.values[i];
        }
    }

}
