/*
 * Computes the channel-wise difference source1 minus source2 of two buffered vector streams.
 * Because subtraction is ordered, the description puts first the source node whose ID equals
 * source1ID, whatever their order in sourceList. process uses the buffered operands, not its value
 * argument.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector;

import android.util.Log;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.nodes.Node;
import com.lanteren.xs.android.sensors.processing.nodes.filters.BinaryFilter;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class SubtractFilter extends BinaryFilter<Float[], Float[]> {

    private int pipelineID;

    @Override
    public String[] getChannelDescription() {
        // Reads the first two entries of sourceList, whose stored order need not match the operand
        // order.
        Node n0 = sourceList.get(0);
        Node n1 = sourceList.get(1);

        List<Node> sl = new LinkedList<>();
        if (n0.getID() == source1ID) {
            sl.add(n0);
            sl.add(n1);
        } else {
            sl.add(n1);
            sl.add(n0);
        }

        return decorateChannelDescription("", "", " - ", sl);
    }

    @Override
    protected void startThis(int pipelineID) {
        // Kept so that the error log in process can name the pipeline.
        this.pipelineID = pipelineID;
    }

    @Override
    protected Float[] process(Float[] value, ValueMetaInfo meta, int node_id) {

        // This returns null until both sources are set, or when source1 and source2 differ in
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
                // For example, source1 [5, 2] and source2 [1, 3] give [4, -1].
                out[i] = source1[i] - source2[i];
            }
            return out;
        }
    }
}
