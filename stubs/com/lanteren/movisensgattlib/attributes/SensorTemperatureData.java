// Stand-in for movisensgattlib's SensorTemperatureData (renamed package, not served by any registry): one sample of SENSOR_TEMPERATURE_BUFFERED, the temperature in the sensor in °C.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class SensorTemperatureData extends AbstractData {
    private final Double temperature;

    public SensorTemperatureData(long arivalTime, long sampleTime, int periodlength, double temperature) {
        super(arivalTime, sampleTime, periodlength);
        this.temperature = temperature;
    }

    public Double getTemperature() {
        return temperature;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, SensorTemperatureData> getCharacteristic() {
        return LanterenCharacteristics.SENSOR_TEMPERATURE_BUFFERED;
    }
}
