/*
 * Averages each channel over the last windowSize samples, using a ring buffer of past samples and
 * a running sum per channel, so each sample costs one subtraction and one addition per channel.
 * The buffer and the sum are built on the first sample and sized by its channel count.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

import java.lang.reflect.Array;

public class MovingAverageFilter extends Filter<Float[], Float[]> {

    private Float[][] window = null;
    private int currentIndex = 0;
    private Float[] sum;

    @Property
    public Integer windowSize = 10;

    private Float[] zero(int size) {
        Float[] f = new Float[size];
        for (int i=0; i<size; ++i)
            f[i] = 0.0f;
        return f;
    }

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("MovAvg(", ")");
    }

    @Override
    public void init() throws NodeInitializationException{
        // The ring buffer needs at least one slot, so a windowSize below 1 is rejected.
        if (windowSize < 1)
            throw new NodeInitializationException("alpha must be between 0 and 1");
        super.init();
    }

    @Override
    public Float[] process(Float[] value, ValueMetaInfo meta, int node_id) {

        Float[] out = new Float[value.length];

        //first iteration
        if (window == null) {
            // Every slot starts at zero and the sum is always divided by the full windowSize, so
            // the output rises gradually until the window fills; with windowSize 10, a first
            // sample of 5 gives 0.5.
            window = (Float[][]) Array.newInstance(Float.class, new int[]{windowSize, value.length});	//bad style
            for (int i=0; i<windowSize; ++i) {
                window[i] = zero(value.length);
            }
            sum = zero(value.length);
        }

        for (int i=0; i<value.length; ++i) {
            // Taking out the oldest slot's value before overwriting it keeps sum equal to the
            // total of the window contents.
            sum[i] = sum[i] - window[currentIndex][i];
            window[currentIndex][i] = value[i];
            sum[i] = sum[i] + value[i];
        }
        // After wrapping, currentIndex again points at the oldest slot, which the next sample
        // replaces.
        if (++currentIndex == windowSize)
            currentIndex = 0;

        for (int i=0; i<value.length; ++i) {
            out[i] = sum[i] / windowSize;
        }
        return out;
    }
}
