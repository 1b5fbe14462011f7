// Stand-in for movisensgattlib's MetData (renamed package, not served by any registry): one sample of MET_BUFFERED, the metabolic equivalent.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class MetData extends AbstractData {
    private final Double met;

    public MetData(long arivalTime, long sampleTime, int periodlength, double met) {
        super(arivalTime, sampleTime, periodlength);
        this.met = met;
    }

    public Double getMet() {
        return met;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, MetData> getCharacteristic() {
        return LanterenCharacteristics.MET_BUFFERED;
    }
}
