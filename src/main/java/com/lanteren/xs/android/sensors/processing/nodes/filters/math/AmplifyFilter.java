/*
 * Multiplies each float by the integer factor property, which defaults to 1, and prefixes the
 * channel label with that factor.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class AmplifyFilter extends Filter<Float, Float> {

    @Property
    public Integer factor = 1;

    public AmplifyFilter() {
        super();
    }

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription(factor.toString() + " * ", "");
    }

    @Override
    public Float process(Float value, ValueMetaInfo meta, int sender) {
        // Example: factor 3 and input 1.5 give 4.5.
        return value * factor;
    }

}
