// Stand-in for movisensgattlib's BatteryLevelData (renamed package, not served by any registry): one sample of BATTERY_LEVEL_BUFFERED, the battery level in percent.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class BatteryLevelData extends AbstractData {
    private final Double level;

    public BatteryLevelData(long arivalTime, long sampleTime, int periodlength, double level) {
        super(arivalTime, sampleTime, periodlength);
        this.level = level;
    }

    public Double getLevel() {
        return level;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, BatteryLevelData> getCharacteristic() {
        return LanterenCharacteristics.BATTERY_LEVEL_BUFFERED;
    }
}
