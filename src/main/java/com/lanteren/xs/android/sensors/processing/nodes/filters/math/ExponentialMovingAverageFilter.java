/*
 * Smooths a float stream with an exponential moving average weighted by alpha, which init requires
 * to lie between 0 and 1 inclusive.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class ExponentialMovingAverageFilter extends Filter<Float, Float> {

    public ExponentialMovingAverageFilter() {
        super();
    }

    @Property
    public Float alpha = 0.1f;

    private Float average = null;

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("ExpMovAvg(", "| alpha = " + alpha.toString() + ")");
    }

    @Override
    public void init() throws NodeInitializationException {
        if (alpha < 0 || alpha > 1)
            throw new NodeInitializationException("alpha must be between 0 and 1");
        super.init();
    }

    @Override
    public Float process(Float value, ValueMetaInfo meta, int sender) {
        // The first value seeds the average and passes through unchanged.
        if (average == null) {
            average = value;
            return value;
        }
        // Example: alpha 0.1, average 10 and value 20 give 0.1*20 + 0.9*10 = 11. A larger alpha
        // follows new values faster.
        average = alpha * value + (1 - alpha) * average;
        return average;
    }

}
