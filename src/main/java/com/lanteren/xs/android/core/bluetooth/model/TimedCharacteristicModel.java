/*
 * Pairs a characteristic with a boxed millisecond time stamp so that readings can be sorted by the
 * time they were read. compareTo unboxes both stamps, so a null stamp on either side throws a
 * NullPointerException.
 */
package com.lanteren.xs.android.core.bluetooth.model;

import com.lanteren.smartgattlib.helper.AbstractAttribute;

/**
 * A read characteristic together with the time stamp at which it was read.
 * Instances are ordered by that time stamp.
 */
public class TimedCharacteristicModel implements Comparable<TimedCharacteristicModel> {
    private Long currentTimeInMillis;
    private AbstractAttribute abstractReadOnlyChar;

    public TimedCharacteristicModel(Long currentTimeInMillis, AbstractAttribute abstractReadOnlyChar) {
        this.currentTimeInMillis = currentTimeInMillis;
        this.abstractReadOnlyChar = abstractReadOnlyChar;
    }

    public Long getCurrentTimeInMillis() {
        return currentTimeInMillis;
    }

    public AbstractAttribute getCharacteristic() {
        return abstractReadOnlyChar;
    }

    @Override
    public int compareTo(TimedCharacteristicModel timedCharacteristicModel) {
        // Example: stamps 1000 and 900 give 1, stamps 900 and 1000 give -1, and equal stamps give
        // 0.
        if (currentTimeInMillis > timedCharacteristicModel.getCurrentTimeInMillis()) {
            return 1;
        } else  if (currentTimeInMillis < timedCharacteristicModel.getCurrentTimeInMillis()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        // A null characteristic makes this throw a NullPointerException.
        return "[TIMESTMP: " + getCurrentTimeInMillis() + ", CHAR: " + getCharacteristic().toString();
    }
}
