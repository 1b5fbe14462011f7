package com.lanteren.xs.android.sensors.logging;

import org.unisens.Entry;
import org.unisens.Event;
import org.unisens.EventEntry;
import org.unisens.Unisens;
import org.unisens.Value;
import org.unisens.ValuesEntry;

import java.io.IOException;

import timber.log.Timber;

/**
 * Writes the study's logs into its Unisens data set. A log is found by its name, or made and named in unisens.xml
 * the first time; its sample stamps count from the data set's start at the log's sample rate.
 */
public class UnisensWriter {
    /** The sample rate of value logs that name none: one stamp a millisecond. */
    public static final double DEFAULT_SAMPLE_RATE = 1000.0;

    private final Unisens unisens;

    public UnisensWriter(Unisens unisens) {
        this.unisens = unisens;
    }

    public synchronized UnisensValuesEntry getValueLog(String name, String[] channels, UnisensDataType type, double sampleRate) {
        Entry entry = unisens.getEntry(name);
        if (!(entry instanceof ValuesEntry)) {
            entry = unisens.createValuesEntry(name, channels, type.dataType, sampleRate);
            save();
        }
        return new UnisensValuesEntry((ValuesEntry) entry);
    }

    public synchronized UnisensEventEntry getEventLog(String name, double sampleRate) {
        Entry entry = unisens.getEntry(name);
        if (!(entry instanceof EventEntry)) {
            entry = unisens.createEventEntry(name, sampleRate);
            save();
        }
        return new UnisensEventEntry((EventEntry) entry);
    }

    /** Appends one sample taken at timestamp (ms since the epoch); data holds one element a channel. */
    public void appendValue(UnisensValuesEntry log, long timestamp, Object data) {
        try {
            log.entry.append(new Value(sampleStamp(timestamp, log.entry.getSampleRate()), data));
        } catch (IOException e) {
            Timber.e(e, "Could not log to %s", log.entry.getId());
        }
    }

    public void appendEvent(UnisensEventEntry log, String type, String comment) {
        try {
            log.entry.append(new Event(sampleStamp(System.currentTimeMillis(), log.entry.getSampleRate()), type, comment));
        } catch (IOException e) {
            Timber.e(e, "Could not log to %s", log.entry.getId());
        }
    }

    private long sampleStamp(long timestamp, double sampleRate) {
        return Math.round((timestamp - unisens.getTimestampStart()) * sampleRate / 1000.0);
    }

    private void save() {
        try {
            unisens.save();
        } catch (IOException e) {
            Timber.e(e, "Could not save the Unisens data set");
        }
    }
}
