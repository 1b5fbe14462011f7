// Stand-in for movisensgattlib's TimeZoneOffset (renamed package, not served by any registry): the offset from UTC in s, sint32.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class TimeZoneOffset extends AbstractReadWriteAttribute {
    public static final Characteristic<TimeZoneOffset> CHARACTERISTIC = LanterenCharacteristics.TIME_ZONE_OFFSET;

    private final Integer timeZoneOffset;

    public TimeZoneOffset(byte[] bytes) {
        timeZoneOffset = le(bytes).getInt();
    }

    public TimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public Characteristic<TimeZoneOffset> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return le(4).putInt(timeZoneOffset).array();
    }
}
