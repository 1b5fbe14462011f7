// Stand-in for movisensgattlib's EnumSensorLocation (renamed package, not served by any registry): the sensor locations, ordinal = value - 1.
package com.lanteren.movisensgattlib.attributes;

public enum EnumSensorLocation {
    CHEST(1), RIGHT_HIP(2), LEFT_HIP(3), RIGHT_WRIST(4), LEFT_WRIST(5), RIGHT_THIGH(6), LEFT_THIGH(7), RIGHT_ANKLE(8), LEFT_ANKLE(9), UNKNOWN(10);

    private final short value;

    EnumSensorLocation(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    /** The entry with the given value, or null if none has it. */
    public static EnumSensorLocation getByValue(short value) {
        for (EnumSensorLocation entry : values()) {
            if (entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
