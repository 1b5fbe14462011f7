// Stand-in for movisensgattlib's AgeFloat (renamed package, not served by any registry): age of the participant in years, float32.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class AgeFloat extends AbstractReadWriteAttribute {
    public static final Characteristic<AgeFloat> CHARACTERISTIC = LanterenCharacteristics.AGE_FLOAT;

    private final Double age;

    public AgeFloat(byte[] bytes) {
        age = (double) le(bytes).getFloat();
    }

    public AgeFloat(Double age) {
        this.age = age;
    }

    public Double getAge() {
        return age;
    }

    @Override
    public Characteristic<AgeFloat> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return le(4).putFloat(age.floatValue()).array();
    }
}
