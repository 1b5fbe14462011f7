package com.lanteren.xs.android.core.sampling;

import android.content.Context;

/**
 * A node of the study's flow. FlowNode implements the wiring; each node's own logic lives in init() (after its
 * properties are set and it is connected) and in onSourceStateChanged(source, state), called when the combined
 * state of its sources changes.
 */
public interface IFlowNode {
    void init();

    void onSourceStateChanged(FlowNode source, boolean state);

    void connectInputTo(FlowNode i);

    void connectOutputTo(FlowNode i);

    void destroy();

    Context getContext();

    void setContext(Context context);

    Boolean getState();

    void setState(Boolean state);

    Integer getId();
}
