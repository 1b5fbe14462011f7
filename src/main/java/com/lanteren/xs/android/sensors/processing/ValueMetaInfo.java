/*
 * Metadata passed with each value through the nodes; timestamp defaults to creation time in
 * milliseconds.
 */
package com.lanteren.xs.android.sensors.processing;

import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;

public class ValueMetaInfo {
    public SamplingType samplingType = SamplingType.UNKNOWN;
    public Sensor sensor;
    public long timestamp = System.currentTimeMillis();
    public int accuracy;

   public String[] getChannelDescription() {
       // Without a sensor there are no channel names.
       if ( sensor == null ) {
            return null;
       }
       return sensor.getType().values();
    }

    public enum SamplingType {
        UNKNOWN, VALUE, SIGNAL, EVENT
    };
}
