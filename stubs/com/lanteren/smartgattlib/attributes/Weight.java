// Stand-in for SmartGattLib's Weight (renamed package, not served by any registry): GATT Weight, uint16 in 0.005 kg.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class Weight extends AbstractReadWriteAttribute {
    public static final Characteristic<Weight> CHARACTERISTIC = Characteristics.WEIGHT;

    private final Double weight;

    public Weight(byte[] bytes) {
        weight = (le(bytes).getShort() & 0xFFFF) * 0.005;
    }

    public Weight(Double weight) {
        this.weight = weight;
    }

    /** Weight in kg. */
    public Double getWeight() {
        return weight;
    }

    @Override
    public Characteristic<Weight> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return le(2).putShort((short) Math.round(weight / 0.005)).array();
    }
}
