// Stand-in for movisensgattlib's EnumBodyPosition (renamed package, not served by any registry): the body positions.
package com.lanteren.movisensgattlib.attributes;

public enum EnumBodyPosition {
    UNKNOWN(0), LYING_SUPINE(1), LYING_LEFT(2), LYING_PRONE(3), LYING_RIGHT(4), SITTING_LYING(5), UPRIGHT(6);

    private final short value;

    EnumBodyPosition(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    /** The entry with the given value, or null if none has it. */
    public static EnumBodyPosition getByValue(short value) {
        for (EnumBodyPosition entry : values()) {
            if (entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
