// Stand-in for movisensgattlib's EnumMeasurementStatus (renamed package, not served by any registry): the measurement states of a sensor.
package com.lanteren.movisensgattlib.attributes;

public enum EnumMeasurementStatus {
    STOPPED_DURATION_REACHED(1), STOPPED_USER(2), STOPPED_BATTERY_EMPTY(3), STOPPED_ERROR(4), STOPPED_MEMORY_FULL(5), PAUSED(6), PAUSED_BATTERY_LOW(7), STOPPED_EMPTY(8), MEASURING(9), INVALID(10);

    private final short value;

    EnumMeasurementStatus(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    /** The entry with the given value, or null if none has it. */
    public static EnumMeasurementStatus getByValue(short value) {
        for (EnumMeasurementStatus entry : values()) {
            if (entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
