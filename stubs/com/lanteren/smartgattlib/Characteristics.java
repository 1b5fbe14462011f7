// Stand-in for SmartGattLib's Characteristics (renamed package, not served by any registry): the standard GATT characteristics the app uses.
package com.lanteren.smartgattlib;

import com.lanteren.smartgattlib.attributes.BatteryLevel;
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString;
import com.lanteren.smartgattlib.attributes.Gender;
import com.lanteren.smartgattlib.attributes.Height;
import com.lanteren.smartgattlib.attributes.Weight;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class Characteristics {
    public static final Characteristic<BatteryLevel> BATTERY_LEVEL = new Characteristic<>(Characteristic.sigUuid(0x2A19), "Battery Level", BatteryLevel::new);
    public static final Characteristic<FirmwareRevisionString> FIRMWARE_REVISION_STRING = new Characteristic<>(Characteristic.sigUuid(0x2A26), "Firmware Revision String", FirmwareRevisionString::new);
    public static final Characteristic<Gender> GENDER = new Characteristic<>(Characteristic.sigUuid(0x2A8C), "Gender", Gender::new);
    public static final Characteristic<Height> HEIGHT = new Characteristic<>(Characteristic.sigUuid(0x2A8E), "Height", Height::new);
    public static final Characteristic<Weight> WEIGHT = new Characteristic<>(Characteristic.sigUuid(0x2A98), "Weight", Weight::new);

    /**
     * This stub lists only five characteristics, while SmartGattLib defines constants for the
     * standard GATT characteristics at large, so lookup finds none of the others here.
     */
    private static final List<Characteristic<? extends AbstractAttribute>> ALL = Arrays.asList(BATTERY_LEVEL, FIRMWARE_REVISION_STRING, GENDER, HEIGHT, WEIGHT);

    private Characteristics() {
    }

    /** The characteristic with the given UUID, or null if it is none of these. */
    public static Characteristic<? extends AbstractAttribute> lookup(UUID uuid) {
        for (Characteristic<? extends AbstractAttribute> characteristic : ALL) {
            if (characteristic.getUuid().equals(uuid)) {
                return characteristic;
            }
        }
        return null;
    }
}
