// Stand-in for movisensgattlib's CurrentTime (renamed package, not served by any registry): the sensor clock, uint32 s since the epoch.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.util.Date;

public class CurrentTime extends AbstractReadWriteAttribute {
    public static final Characteristic<CurrentTime> CHARACTERISTIC = LanterenCharacteristics.CURRENT_TIME;

    private final Date currentTime;

    public CurrentTime(byte[] bytes) {
        currentTime = new Date((le(bytes).getInt() & 0xFFFFFFFFL) * 1000);
    }

    public CurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    @Override
    public Characteristic<CurrentTime> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return le(4).putInt((int) (currentTime.getTime() / 1000)).array();
    }
}
