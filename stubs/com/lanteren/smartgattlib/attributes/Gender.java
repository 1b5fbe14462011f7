// Stand-in for SmartGattLib's Gender (renamed package, not served by any registry): GATT Gender, uint8.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class Gender extends AbstractReadWriteAttribute {
    public static final Characteristic<Gender> CHARACTERISTIC = Characteristics.GENDER;

    private final EnumGender gender;

    public Gender(byte[] bytes) {
        gender = EnumGender.getByValue((short) (bytes[0] & 0xFF));
    }

    public Gender(EnumGender gender) {
        this.gender = gender;
    }

    public EnumGender getGender() {
        return gender;
    }

    @Override
    public Characteristic<Gender> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) gender.getValue()};
    }
}
