/*
 * Tests each single input against inclusive min and max bounds through the inherited
 * compareObjects, so its numeric conversions apply.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.configuration.CompareFilterConfiguration;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;

/**
 * Checks whether a value lies within an interval
 */
public class RangeFilter extends CompareFilter {

    public RangeFilter() {
        super();
    }

    @Property
    public Comparable<?> min = null;
    @Property
    public Comparable<?> max = null;

    @Override
    public String[] getChannelDescription() {
        // The label reads like "0 <= x <= 10", with ? standing for an unset bound.
        return new String[] { (min == null ? "?" : min.toString()) + " <= "
                + String.join(", ", sourceList.get(0).getChannelDescription()) + " <= "
                + (max == null ? "?" : max.toString()) };
    }

    @Override
    public void init() throws NodeInitializationException {
        super.init();
    }

    @Override
    public void receive(Comparable value, ValueMetaInfo meta, int sender) {
        // Overriding BinaryFilter's receive means nothing is stored and each value is judged
        // alone. With min 0 and max 10, the node sends true for 5 and false for 11. A null bound
        // makes its check false, so the result is then always false.
        send(compareObjects(value, min, CompareFilterConfiguration.Comparator.GREATER_EQUAL_THAN)
                && compareObjects(value, max, CompareFilterConfiguration.Comparator.LESS_EQUAL_THAN), meta);
    }
}
