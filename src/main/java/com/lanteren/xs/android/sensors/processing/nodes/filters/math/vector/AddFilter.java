package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import android.util.Log;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.nodes.filters.BinaryFilter;

import timber.log.Timber;

public class AddFilter extends BinaryFilter<Float[], Float[]> {

    private int pipelineID;

    @Override
    public String[] getChannelDescription() {

        return decorateChannelDescription("","", " + ");

    }

    @Override
    protected void startThis(int pipelineID) {
        // The pipeline ID is kept only so it can appear in the channel-count message.
        this.pipelineID = pipelineID;
    }


    @Override
    protected Float[] process(Float[] value, ValueMetaInfo meta, int node_id) {

        // Both operands come from the buffered source1 and source2, not from value. The method
        // returns null until both sources are set, or when source1 and source2 differ in
        // channel count.
        if (	// If one of the streams is not buffered
                !source1Set ||
                !source2Set ||
                //If the number channels is not equal
                source1.length != source2.length) {
            Timber.log(Log.ERROR, new IllegalStateException("Channel count differs for node " + getID() + " of pipeline " + pipelineID + "."));
            return null;
        } else {

            Float[] out = new Float[source1.length];

            for (int i=0; i<source1.length; ++i) {
                out[i] = source1[i] + source2[i];
            }
            return out;
        }
    }
}
