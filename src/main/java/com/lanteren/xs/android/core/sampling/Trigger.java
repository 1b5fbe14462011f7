package com.lanteren.xs.android.core.sampling;

import java.time.ZoneId;
import java.util.Date;

/**
 * Base of the triggers: while its source is true a trigger listens for its event and calls trigger(reason), which
 * pulses the sinks with a new TriggerInfo.
 */
public abstract class Trigger extends FlowNode {

    private int counter = 0;

    public void trigger(String reason) {
        counter++;
        setTriggerInfo(new TriggerInfo(reason, counter, new Date(), ZoneId.systemDefault()));
        setState(true);
        setState(false);
    }
}
