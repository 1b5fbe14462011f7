// Stand-in for movisensgattlib's ChargingData (renamed package, not served by any registry): one sample of CHARGING_BUFFERED, the whether the sensor is charging.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class ChargingData extends AbstractData {
    private final Boolean charging;

    public ChargingData(long arivalTime, long sampleTime, int periodlength, boolean charging) {
        super(arivalTime, sampleTime, periodlength);
        this.charging = charging;
    }

    public Boolean getCharging() {
        return charging;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, ChargingData> getCharacteristic() {
        return LanterenCharacteristics.CHARGING_BUFFERED;
    }
}
