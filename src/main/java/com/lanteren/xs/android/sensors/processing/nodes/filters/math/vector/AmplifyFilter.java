/*
 * Scales every channel of a vector sample by the integer factor property and labels each output
 * channel with the factor as a prefix.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class AmplifyFilter extends Filter<Float[], Float[]> {

    @Property
    public Integer factor = 1;

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription(factor.toString() + " * ","");
    }

    @Override
    public Float[] process(Float[] value, ValueMetaInfo meta, int node_id) {
        // The input array itself is changed and returned; for example, factor 2 turns [1.5, -3]
        // into [3.0, -6.0].
        for (int i=0; i< value.length; ++i)
            value[i] *= factor;
        return value;
    }
}
