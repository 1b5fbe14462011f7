/*
 * Smooths each channel of a vector stream with an exponential moving average weighted by alpha,
 * which init rejects outside 0 to 1. The first sample passes through and seeds the stored average,
 * and each later sample is blended into it.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class ExponentialMovingAverageFilter extends Filter<Float[], Float[]> {

    @Property
    public Float alpha = 0.1f;

    private Float[] average = null;
    private Float[] temp;

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("ExpMovAvg(", "| alpha = " + alpha.toString() + ")");
    }

    @Override
    public void init() throws NodeInitializationException{
        if (alpha < 0 || alpha > 1)
            throw new NodeInitializationException("alpha must be between 0 and 1");
        super.init();
    }

    @Override
    public Float[] process(Float[] value, ValueMetaInfo meta, int node_id) {

        //first iteration
        if (average == null) {
            // The first sample becomes the average unchanged and sizes the scratch array, so later
            // samples must have no more channels than this one.
            average = value;
            temp = new Float[value.length];
            return value;
        }

        for (int i = 0; i < value.length; ++i) {
            // For example, with alpha 0.1, an average of 10 and a new value of 20, the result is
            // 0.1*20 + 0.9*10 = 11.
            temp[i] = alpha * value[i] + (1 - alpha) * average[i];
        }
        // keep the smoothed value as the base for the next sample
        average = temp.clone();

        return temp;
    }
}
