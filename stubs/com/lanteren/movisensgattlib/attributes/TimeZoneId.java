// Stand-in for movisensgattlib's TimeZoneId (renamed package, not served by any registry): the time zone id, UTF-8.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.nio.charset.StandardCharsets;

public class TimeZoneId extends AbstractReadWriteAttribute {
    public static final Characteristic<TimeZoneId> CHARACTERISTIC = LanterenCharacteristics.TIME_ZONE_ID;

    private final String timeZoneId;

    public TimeZoneId(byte[] bytes) {
        timeZoneId = new String(bytes, StandardCharsets.UTF_8);
    }

    public TimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public Characteristic<TimeZoneId> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return timeZoneId.getBytes(StandardCharsets.UTF_8);
    }
}
