package com.lanteren.xs.android.sensors.logging;

import org.unisens.ValuesEntry;

/** A value log of the study's Unisens data set. */
public class UnisensValuesEntry {
    final ValuesEntry entry;

    UnisensValuesEntry(ValuesEntry entry) {
        this.entry = entry;
    }

    public ValuesEntry getEntry() {
        return entry;
    }
}
