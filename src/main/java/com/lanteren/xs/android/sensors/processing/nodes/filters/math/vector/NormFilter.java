/*
 * Reduces a vector sample to a single value, its Euclidean length, the square root of the sum of
 * the squared channels, and labels that channel with bar delimiters.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class NormFilter extends Filter<Float[], Float> {

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("||", "||");
    }

    @Override
    public void init() throws NodeInitializationException{
        super.init();
    }

    @Override
    public Float process(Float[] value, ValueMetaInfo meta, int node_id) {
        float sum_sq = 0;
        for (int i = 0; i < value.length; ++i) {
            // For example, [3, 4] gives sqrt(9 + 16) = 5, and an empty array gives 0.
            sum_sq += value[i] * value[i];
        }
        return (float) Math.sqrt(sum_sq);
    }
}
