// Stand-in for the Unisens library (org.unisens), which no registry here serves: one sample of a values entry.
package org.unisens;

public class Value {
    private final long sampleStamp;
    private final Object data;

    /** data is an array of the entry's type (short[], int[], float[] or double[]), one element a channel. */
    public Value(long sampleStamp, Object data) {
        this.sampleStamp = sampleStamp;
        this.data = data;
    }

    public long getSampleStamp() {
        return sampleStamp;
    }

    public Object getData() {
        return data;
    }
}
