package com.lanteren.xs.android.sensors.sampling.events;

import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;

/**
 * Base class for Sensor Events
 *
 */
public class SensorEvent extends ValueMetaInfo {

    /**
     * The byte channel's values, null if there is no byte channel present.
     */
    public final Byte[] byteValues;
    /**
     * The (normal) channels' values.
     */
    public final Float[] values;

    /**
     * Creates a SensorEvent with the given parameters.
     *
     * @param values     Number of (normal) channels.
     * @param byteValues Number of byte values.
     */
    public SensorEvent(int values, int byteValues) {
        // Elements are boxed Floats and stay null until the producer fills them.
        this.values = new Float[values];
        // Allocated even for zero byte values; only the single-argument constructor leaves
        // byteValues null.
        this.byteValues = new Byte[byteValues];
    }

    /**
     * Creates a SensorEvent without a byte values channel.
     *
     * @param values Number of (normal) channels.
     */
    public SensorEvent(int values) {
        this.values = new Float[values];
        this.byteValues = null;
    }

    /**
     * Returns the number of (normal) channels.
     *
     * @return Number of (normal) channels.
     */
    public int getChannels() {
        return values.length;
    }


    @Override
    public String toString() {
        String out = "";
        // Dereferences sensor, so it must be assigned before the event is printed.
        out += "SensorEvent sensor= " + sensor.getCollectionName() + "." + sensor.getName() + " timestamp=" + timestamp + " values: ";
        for (int i = 0; i < values.length; ++i) {
            out += i + "=" + values[i] + " ";
        }
        return out;
    }
}
