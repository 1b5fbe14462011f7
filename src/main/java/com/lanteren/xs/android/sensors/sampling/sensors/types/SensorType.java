/*
 * Holds a sensor type's tag, description and value names, set once in the constructor and read
 * through final accessors; each construction also records its runtime class in a static set.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.types;

import java.util.HashSet;
import java.util.Set;

public class SensorType {
    private static Set<Class> instantiatedDerivedTypes = new HashSet<Class>();
    protected final String TAG = getClass().getSimpleName();

    private String tag;
    private String description;
    private String[] values;

    public SensorType(String tag, String description, String[] values) {
        Class clazz = getClass();
        // A set, so repeated subclasses are stored once.
        instantiatedDerivedTypes.add(clazz);
        this.tag = tag;
        this.description = description;
        this.values = values;
    }

    public final String description() {
        return description;
    }

    public final String tag() {
        return tag;
    }

    public final String[] values() {
        return values;
    }
}
