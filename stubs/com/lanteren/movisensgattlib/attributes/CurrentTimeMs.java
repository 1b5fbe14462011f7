// Stand-in for movisensgattlib's CurrentTimeMs (renamed package, not served by any registry): the sensor clock, int64 ms since the epoch.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.util.Date;

public class CurrentTimeMs extends AbstractReadWriteAttribute {
    public static final Characteristic<CurrentTimeMs> CHARACTERISTIC = LanterenCharacteristics.CURRENT_TIME_MS;

    private final Date currentTimeMs;

    public CurrentTimeMs(byte[] bytes) {
        currentTimeMs = new Date(le(bytes).getLong());
    }

    public CurrentTimeMs(Date currentTimeMs) {
        this.currentTimeMs = currentTimeMs;
    }

    public Date getCurrentTimeMs() {
        return currentTimeMs;
    }

    @Override
    public Characteristic<CurrentTimeMs> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return le(8).putLong(currentTimeMs.getTime()).array();
    }
}
