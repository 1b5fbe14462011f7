// Stand-in for SmartGattLib's AbstractAttribute (renamed package, not served by any registry): the value of one characteristic, with its bytes.
package com.lanteren.smartgattlib.helper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AbstractAttribute {

    public abstract Characteristic<? extends AbstractAttribute> getCharacteristic();

    /** The value as written to or read from the characteristic (GATT byte order: little-endian). */
    public abstract byte[] getBytes();

    /** A little-endian view of the given bytes. */
    protected static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A little-endian buffer of the given size to write a value into. */
    protected static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : getBytes()) {
            hex.append(String.format("%02x", b));
        }
        return getCharacteristic().getName() + ": " + hex;
    }
}
