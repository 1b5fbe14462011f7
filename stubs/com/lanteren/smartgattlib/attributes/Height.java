// Stand-in for SmartGattLib's Height (renamed package, not served by any registry): GATT Height, uint16 in 0.01 m.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class Height extends AbstractReadWriteAttribute {
    public static final Characteristic<Height> CHARACTERISTIC = Characteristics.HEIGHT;

    private final Double height;

    public Height(byte[] bytes) {
        height = (le(bytes).getShort() & 0xFFFF) / 100d;
    }

    public Height(Double height) {
        this.height = height;
    }

    /** Height in m. */
    public Double getHeight() {
        return height;
    }

    @Override
    public Characteristic<Height> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return le(2).putShort((short) Math.round(height * 100)).array();
    }
}
