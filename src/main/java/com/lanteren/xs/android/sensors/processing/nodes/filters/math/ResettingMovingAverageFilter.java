/*
 * Emits true when the moving average of the input reaches threshold, and then restarts that
 * average. It drives its own MovingAverageFilter directly rather than through the node graph. init
 * must therefore run first, to copy windowSize across and allocate that filter's buffer.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.configuration.CompareFilterConfiguration;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class ResettingMovingAverageFilter extends Filter<Float, Boolean> {

    public ResettingMovingAverageFilter() {
        super();
    }

    @Property
    public Integer windowSize = 10;

    @Property
    public Float threshold = 10f;

    /**
     * Only compareObjects with an explicit comparator is called, so this instance needs no
     * comparator set.
     */
    private CompareFilter compare = new CompareFilter();
    private MovingAverageFilter ma = new MovingAverageFilter();

    @Override
    public String[] getChannelDescription() {
        return decorateChannelDescription("MovAvg(", ")");
    }

    @Override
    public void init() throws NodeInitializationException {
        ma.windowSize = windowSize;
        ma.init();
        super.init();
    }

    @Override
    public Boolean process(Float value, ValueMetaInfo meta, int sender) {
        Float val = ma.process(value, meta, sender);
        boolean exceeded = compare.compareObjects(val, threshold,
                CompareFilterConfiguration.Comparator.GREATER_EQUAL_THAN);
        if(exceeded) {
            try {
                // Example: windowSize 2, threshold 10 and inputs 12, 12, 12 give averages 6, then
                // 12 (true, reset), then 6 again. A failure during the reset is ignored.
                ma.init();
            } catch (NodeInitializationException e) {
            }
        }
        return exceeded;
    }
}
