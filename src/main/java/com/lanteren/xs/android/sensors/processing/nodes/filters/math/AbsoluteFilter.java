/*
 * Passes each float through Math.abs and labels the channel Abs(...); for example, -2.5 leaves as
 * 2.5.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class AbsoluteFilter extends Filter<Float, Float> {
    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("Abs(", ")");
    }

    @Override
    public void init() throws NodeInitializationException {
        // Adds no setup of its own beyond the inherited init.
        super.init();
    }

    @Override
    public Float process(Float value, ValueMetaInfo meta, int sender) {
        return Math.abs(value);
    }

}
