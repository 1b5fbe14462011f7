// Stand-in for SmartGattLib's EnumGender (renamed package, not served by any registry): GATT Gender values, ordinal = value.
package com.lanteren.smartgattlib.attributes;

public enum EnumGender {
    MALE(0), FEMALE(1), UNSPECIFIED(2);

    private final short value;

    EnumGender(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    /** The gender with the given value, or null if none has it. */
    public static EnumGender getByValue(short value) {
        for (EnumGender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
