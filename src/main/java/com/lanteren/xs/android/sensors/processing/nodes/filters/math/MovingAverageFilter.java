/*
 * Averages the last windowSize floats using a ring buffer and a running sum, so each value costs
 * constant time. init must run before process, since it allocates the buffer and clears the sum.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class MovingAverageFilter extends Filter<Float, Float> {

    public MovingAverageFilter() {
        super();
    }

    @Property
    public Integer windowSize = 10;

    private float[] window = null;
    private int currentIndex = 0;
    private Float sum = 0f;

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("MovAvg(", ")");
    }

    @Override
    public void init() throws NodeInitializationException {
        if (windowSize <= 0)
            throw new NodeInitializationException("alpha must be between 0 and 1");
        sum = 0f;
        window = new float[windowSize];
        for (int i = 0; i < windowSize; i++)
            window[i] = 0;
        super.init();
    }

    @Override
    public Float process(Float value, ValueMetaInfo meta, int sender) {
        // Subtracting the slot being overwritten before storing the new value keeps sum equal to
        // the buffer total.
        sum -= window[currentIndex];
        window[currentIndex] = value;
        sum += value;
        if (++currentIndex == windowSize)
            currentIndex = 0;

        // This divides by the full window even before it fills, because empty slots hold 0. With
        // window 4, a first value of 8 gives 2.
        return sum / windowSize;
    }
}
