/*
 * Terminal node that createPipeline attaches to a pipeline's Boolean end node; each Boolean it
 * receives goes straight to the listener.
 */
package com.lanteren.xs.android.sensors.processing.nodes;

import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.listeners.PipelineStateChangedListener;

public class PipelineStateChangedListenerNode extends Node<Boolean,Boolean> {

    public PipelineStateChangedListener listener;

    public PipelineStateChangedListenerNode( PipelineStateChangedListener listener ) {
        super();
        this.listener = listener;
    }

    @Override
    public String[] getChannelDescription() {
       return decorateChannelDescription( "", "" );
    }

    @Override
    protected Boolean process( Boolean input, ValueMetaInfo meta, int sourceNodeID ) {
        // should not be called
        return null;
    }

    /**
     * Overriding receive skips process and sends nothing further; a null listener throws here on
     * the first value.
     */
    @Override
    public void receive( Boolean data, ValueMetaInfo meta, int sourceNodeID ) {
        listener.onPipelineStateChanged( data );
    }

    @Override
    public void init() {}

}
