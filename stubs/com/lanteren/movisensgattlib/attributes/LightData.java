// Stand-in for movisensgattlib's LightData (renamed package, not served by any registry): one sample of LIGHT_BUFFERED, the clear (visible) light.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class LightData extends AbstractData {
    private final Double clear;

    public LightData(long arivalTime, long sampleTime, int periodlength, double clear) {
        super(arivalTime, sampleTime, periodlength);
        this.clear = clear;
    }

    public Double getClear() {
        return clear;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, LightData> getCharacteristic() {
        return LanterenCharacteristics.LIGHT_BUFFERED;
    }
}
