package com.lanteren.xs.android.core.listeners;

import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.TriggerInfo;

/**
 * Told when the state of a flow node it listens to changes (FlowNode.connectOutputTo registers the sink).
 */
public interface FlowNodeStateChangedListener {
    void onSourceStateChanged(FlowNode source, boolean state, TriggerInfo info);
}
