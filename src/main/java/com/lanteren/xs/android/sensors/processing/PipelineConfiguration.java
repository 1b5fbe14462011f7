/*
 * Mutable description of one pipeline: the node configurations, in the order createPipeline
 * builds, wires and initializes them; a single listener for the end node's results; and an id used
 * in log messages.
 */
package com.lanteren.xs.android.sensors.processing;

import com.lanteren.xs.android.sensors.processing.configuration.NodeConfiguration;
import com.lanteren.xs.android.sensors.processing.listeners.PipelineStateChangedListener;

import java.util.LinkedList;
import java.util.List;

public class PipelineConfiguration {
    private List<NodeConfiguration> nodeConfigurations;
    private PipelineStateChangedListener listener;

    public int id = -1;

    public PipelineConfiguration() {
        nodeConfigurations = new LinkedList<NodeConfiguration>();
        listener = null;
    }

    /**
     * Replaces any earlier listener, so only one listener is kept.
     */
    public void addListener( PipelineStateChangedListener listener ) {
        this.listener = listener;
    }

    public void addNodeConfiguration( NodeConfiguration configuration ) {
        nodeConfigurations.add( configuration );
    }

    public PipelineStateChangedListener getListener() {
        return listener;
    }

    public List<NodeConfiguration> getNodeConfigurations() {
        return nodeConfigurations;
    }

}
