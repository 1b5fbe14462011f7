// Stand-in for movisensgattlib's SkinTemperatureData (renamed package, not served by any registry): one sample of SKIN_TEMPERATURE_BUFFERED, the skin temperature in °C.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class SkinTemperatureData extends AbstractData {
    private final Double temperature;

    public SkinTemperatureData(long arivalTime, long sampleTime, int periodlength, double temperature) {
        super(arivalTime, sampleTime, periodlength);
        this.temperature = temperature;
    }

    public Double getTemperature() {
        return temperature;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, SkinTemperatureData> getCharacteristic() {
        return LanterenCharacteristics.SKIN_TEMPERATURE_BUFFERED;
    }
}
