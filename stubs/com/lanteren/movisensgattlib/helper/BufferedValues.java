// Stand-in part of movisensgattlib (renamed package, not served by any registry): the attribute of a buffered characteristic, its samples and their bytes.
package com.lanteren.movisensgattlib.helper;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.util.Collections;
import java.util.List;

public class BufferedValues<D extends AbstractData> extends AbstractAttribute implements BufferedAttribute<D> {
    private final BufferedCharacteristic<?, D> characteristic;
    private final byte[] bytes;
    private final List<D> data;

    /** Reads the samples from the bytes of an indication; they arrive now. */
    public BufferedValues(BufferedCharacteristic<?, D> characteristic, byte[] bytes) {
        this.characteristic = characteristic;
        this.bytes = bytes;
        this.data = Collections.unmodifiableList(characteristic.decode(bytes, System.currentTimeMillis()));
    }

    /** Holds samples of one period that follow each other, as a sensor sends them. */
    public BufferedValues(BufferedCharacteristic<?, D> characteristic, List<D> data) {
        this.characteristic = characteristic;
        this.bytes = characteristic.encode(data);
        this.data = Collections.unmodifiableList(data);
    }

    @Override
    public List<D> getData() {
        return data;
    }

    @Override
    public Characteristic<? extends AbstractAttribute> getCharacteristic() {
        return characteristic;
    }

    @Override
    public byte[] getBytes() {
        return bytes.clone();
    }
}
