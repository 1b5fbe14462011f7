package com.lanteren.xs.android.core.sampling;

import java.time.ZoneId;
import java.util.Date;

/**
 * What set a flow off: the trigger's reason, how often that trigger has fired, when, and in which time zone. Nodes
 * hand it on to their sinks with their state.
 */
public class TriggerInfo {
    public final String name;
    public final int counter;
    public final Date date;
    public final ZoneId zoneId;

    public TriggerInfo(String name, int counter, Date date, ZoneId zoneId) {
        this.name = name;
        this.counter = counter;
        this.date = date;
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return name + " #" + counter + " at " + date + " (" + zoneId + ")";
    }
}
