package com.lanteren.xs.android.sensors.logging;

import org.unisens.EventEntry;

/** An event log of the study's Unisens data set. */
public class UnisensEventEntry {
    final EventEntry entry;

    UnisensEventEntry(EventEntry entry) {
        this.entry = entry;
    }

    public EventEntry getEntry() {
        return entry;
    }
}
