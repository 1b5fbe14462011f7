// Stand-in for SmartGattLib's BatteryLevel (renamed package, not served by any registry): GATT Battery Level, uint8 percent.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class BatteryLevel extends AbstractAttribute {
    public static final Characteristic<BatteryLevel> CHARACTERISTIC = Characteristics.BATTERY_LEVEL;

    private final Double level;

    public BatteryLevel(byte[] bytes) {
        level = (double) (bytes[0] & 0xFF);
    }

    public BatteryLevel(Double level) {
        this.level = level;
    }

    public Double getLevel() {
        return level;
    }

    @Override
    public Characteristic<BatteryLevel> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) Math.round(level)};
    }
}
