/*
 * Callback that receives each Boolean the pipeline's end node emits.
 */
package com.lanteren.xs.android.sensors.processing.listeners;

public interface PipelineStateChangedListener {

    void onPipelineStateChanged( boolean triggered );
}
