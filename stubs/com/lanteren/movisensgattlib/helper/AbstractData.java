// Stand-in for movisensgattlib's AbstractData (renamed package, not served by any registry): one sample of a buffered characteristic with its times and period.
package com.lanteren.movisensgattlib.helper;

import com.lanteren.smartgattlib.helper.AbstractAttribute;

public abstract class AbstractData {
    private final long arivalTime;
    private final long sampleTime;
    private final int periodlength;

    /**
     * @param arivalTime   when the sample reached the phone, in ms since the epoch
     * @param sampleTime   when the sensor took the sample, in ms since the epoch
     * @param periodlength the sample period in s
     */
    public AbstractData(long arivalTime, long sampleTime, int periodlength) {
        this.arivalTime = arivalTime;
        this.sampleTime = sampleTime;
        this.periodlength = periodlength;
    }

    public long getArivalTime() {
        return arivalTime;
    }

    public long getSampleTime() {
        return sampleTime;
    }

    public int getPeriodlength() {
        return periodlength;
    }

    public abstract BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> getCharacteristic();
}
