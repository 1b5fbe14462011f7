/*
 * Passes on one channel of an array sample, chosen by the index property, and takes that channel's
 * description from the matching entry of the decorated input descriptions.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import android.util.Log;
import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

import timber.log.Timber;

public class SelectFilter extends Filter<Object[], Object> {

    @Property
    public Integer index = 0;

    @Override
    public String[] getChannelDescription() {
        return new String[] { decorateChannelDescription("", "", ", ")[index] };
    }

    @Override
    public void init() throws NodeInitializationException{
        // A negative index is clamped to the first channel rather than rejected.
        if (index < 0) index = 0;
        super.init();
    }

    @Override
    public Object process(Object[] value, ValueMetaInfo meta, int node_id) {
        // An index past the end is logged and yields null instead of throwing; for example, index
        // 3 on a three-element array.
        if (value.length <= index) {
            Timber.log(Log.ERROR, new IllegalArgumentException("Index " + index + " does not exist in input array."));
            return null;
        }

        return value[index];
    }
}
