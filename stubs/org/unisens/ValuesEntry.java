// Stand-in for the Unisens library (org.unisens), which no registry here serves: an entry of samples, one value a
// channel, of one data type; it reads back what it wrote.
package org.unisens;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ValuesEntry extends Entry {
    private final String[] channelNames;
    private final DataType dataType;
    private long position;

    ValuesEntry(File folder, String id, String[] channelNames, DataType dataType, double sampleRate) {
        super(folder, id, sampleRate);
        this.channelNames = channelNames;
        this.dataType = dataType;
    }

    public String[] getChannelNames() {
        return channelNames;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void append(Value value) throws IOException {
        StringBuilder line = new StringBuilder().append(value.getSampleStamp());
        Object data = value.getData();
        int channels = java.lang.reflect.Array.getLength(data);
        for (int i = 0; i < channels; i++) {
            line.append(';').append(java.lang.reflect.Array.get(data, i));
        }
        appendLine(line.toString());
    }

    /** The number of samples written. */
    public long getCount() throws IOException {
        return lines().size();
    }

    public void resetPos() {
        position = 0;
    }

    /** Reads length samples from sample pos on; the read position then stands after them. */
    public Value[] read(long pos, int length) throws IOException {
        List<String> lines = lines();
        List<Value> values = new ArrayList<>();
        for (long i = pos; i < Math.min(lines.size(), pos + length); i++) {
            values.add(parse(lines.get((int) i)));
        }
        position = pos + values.size();
        return values.toArray(new Value[0]);
    }

    /** Reads length samples from the read position on. */
    public Value[] read(int length) throws IOException {
        return read(position, length);
    }

    private List<String> lines() throws IOException {
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    private Value parse(String line) {
        String[] fields = line.split(";");
        int n = fields.length - 1;
        Object data;
        switch (dataType) {
            case INT16:
                short[] shorts = new short[n];
                for (int i = 0; i < n; i++) shorts[i] = Short.parseShort(fields[i + 1]);
                data = shorts;
                break;
            case INT32:
                int[] ints = new int[n];
                for (int i = 0; i < n; i++) ints[i] = Integer.parseInt(fields[i + 1]);
                data = ints;
                break;
            case FLOAT:
                float[] floats = new float[n];
                for (int i = 0; i < n; i++) floats[i] = Float.parseFloat(fields[i + 1]);
                data = floats;
                break;
            default:
                double[] doubles = new double[n];
                for (int i = 0; i < n; i++) doubles[i] = Double.parseDouble(fields[i + 1]);
                data = doubles;
        }
        return new Value(Long.parseLong(fields[0]), data);
    }

    @Override
    String xmlElement() {
        StringBuilder xml = new StringBuilder("<valuesEntry id=\"").append(getId()).append("\" dataType=\"")
                .append(dataType.name().toLowerCase()).append("\" sampleRate=\"").append(getSampleRate())
                .append("\"><csvFileFormat separator=\";\"/>");
        for (String name : channelNames) {
            xml.append("<channel name=\"").append(name).append("\"/>");
        }
        return xml.append("</valuesEntry>").toString();
    }
}
