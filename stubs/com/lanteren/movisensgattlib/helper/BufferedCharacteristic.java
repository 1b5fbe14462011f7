// Stand-in for movisensgattlib's BufferedCharacteristic (renamed package, not served by any registry): a characteristic whose indications carry several samples.
package com.lanteren.movisensgattlib.helper;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Payload (little-endian): uint32 time of the first sample in s since the epoch, uint16 period in
 * s, then one value after another, each valueSize bytes; sample i was taken at start + i * period.
 */
public class BufferedCharacteristic<A extends AbstractAttribute, D extends AbstractData> extends Characteristic<A> {

    /** Reads one value at the buffer's position. */
    public interface ValueReader<D> {
        D read(long arivalTime, long sampleTime, int periodlength, ByteBuffer in);
    }

    /** Writes one value at the buffer's position. */
    public interface ValueWriter<D> {
        void write(D data, ByteBuffer out);
    }

    private static final int HEADER_SIZE = 6;

    private final int valueSize;
    private final ValueReader<D> reader;
    private final ValueWriter<D> writer;

    /**
     * @param factory the attribute for the bytes; null gives a {@link BufferedValues}
     */
    public BufferedCharacteristic(UUID uuid, String name, AttributeFactory<A> factory, int valueSize, ValueReader<D> reader, ValueWriter<D> writer) {
        super(uuid, name, factory);
        this.valueSize = valueSize;
        this.reader = reader;
        this.writer = writer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public A createAttribute(byte[] bytes) {
        A attribute = super.createAttribute(bytes);
        return attribute != null ? attribute : (A) new BufferedValues<>(this, bytes);
    }

    public List<D> decode(byte[] bytes, long arivalTime) {
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long start = in.getInt() & 0xFFFFFFFFL;
        int period = in.getShort() & 0xFFFF;
        List<D> data = new ArrayList<>();
        for (int i = 0; in.remaining() >= valueSize; i++) {
            data.add(reader.read(arivalTime, (start + (long) i * period) * 1000, period, in));
        }
        return data;
    }

    public byte[] encode(List<D> data) {
        ByteBuffer out = ByteBuffer.allocate(HEADER_SIZE + data.size() * valueSize).order(ByteOrder.LITTLE_ENDIAN);
        long start = data.isEmpty() ? 0 : data.get(0).getSampleTime() / 1000;
        int period = data.isEmpty() ? 0 : data.get(0).getPeriodlength();
        out.putInt((int) start).putShort((short) period);
        for (D d : data) {
            writer.write(d, out);
        }
        return out.array();
    }
}
