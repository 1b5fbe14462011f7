/*
 * Keeps a static list of registered sensor types, searched by tag ignoring case; a shared UNKNOWN
 * type comes back when nothing matches.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.types;

import java.util.ArrayList;
import java.util.List;

public class SensorTypes {
    private static ArrayList<SensorType> sensorTypes = new ArrayList<SensorType>();

    private static SensorType unknownType = new SensorType("UNKNOWN", "Type not found", new String[0]);
    protected final String TAG = getClass().getSimpleName();

    public static void addSensorType(SensorType type) {
        sensorTypes.add(type);
    }

    public static SensorType getTypeByTag(String typeToLookFor) {
        typeToLookFor = typeToLookFor.toUpperCase();
        // First match wins if two tags differ only in case, e.g. "gps" and "GPS".
        for (SensorType t : sensorTypes) {
            if (typeToLookFor.equals(t.tag().toUpperCase())) {
                return t;
            }
        }
        return unknownType;
    }

    public static List<SensorType> getTypes() {
        // Copy of the list; its elements stay shared.
        return (List<SensorType>) sensorTypes.clone();
    }
}
