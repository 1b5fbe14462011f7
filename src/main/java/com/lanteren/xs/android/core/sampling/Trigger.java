package com.lanteren.xs.android.core.sampling;

/**
 * Base of the triggers: while its source is true a trigger listens for its event and calls trigger(reason), which
 * pulses the sinks with a new TriggerInfo.
 */
public abstract class Trigger extends FlowNode {

    public void trigger(String reason) {
        pulse(reason);
    }
}
