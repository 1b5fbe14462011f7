/*
 * Describes a sensor by its serial number, body location and kind of measuring device, with the
 * kinds listed in the nested enum.
 */
package com.lanteren.xs.triggeralgorithm.model;

import com.lanteren.movisensgattlib.attributes.SensorLocation;

public class Sensor {
    enum SensorType {
        ECG,
        EDA,
        MOVE,
        LIGHT_MOVE
    }

    private String serialNumber;
    private SensorLocation location;
    private SensorType type;
}
