// Stand-in for movisensgattlib's InclinationData (renamed package, not served by any registry): one sample of INCLINATION_BUFFERED, the inclination of the x axis in degrees.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class InclinationData extends AbstractData {
    private final Double x;

    public InclinationData(long arivalTime, long sampleTime, int periodlength, double x) {
        super(arivalTime, sampleTime, periodlength);
        this.x = x;
    }

    public Double getX() {
        return x;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, InclinationData> getCharacteristic() {
        return LanterenCharacteristics.INCLINATION_BUFFERED;
    }
}
