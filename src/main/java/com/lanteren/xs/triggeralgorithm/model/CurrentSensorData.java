/*
 * Holds one snapshot of aggregated sensor readings in public mutable fields, each starting at a
 * sentinel value that marks it as not yet filled.
 */
package com.lanteren.xs.triggeralgorithm.model;

import com.lanteren.movisensgattlib.attributes.EnumBodyPosition;

import java.util.Date;

/**
 * Aggregated sensor data.
 */
public class CurrentSensorData {
    /**
     * Double fields start as NaN and Integer fields as -1, so readers must test for these
     * sentinels (with isNaN for doubles) rather than for null.
     */
    public Double rmssd = Double.NaN;
    public Double movementAcceleration = Double.NaN;
    public boolean hrvIsValid = false;
    public Integer batteryLevel = -1;
    /**
     * Stays null until a reading sets it.
     */
    public Date date = null;
    public Double heartRate = Double.NaN;
    public Integer metLevelSedentary = -1;
    public Integer metLevelLight = -1;
    public Integer metLevelModerate = -1;
    public Integer metLevelVigorous = -1;
    public Integer stepCount = -1;
    /**
     * Starts at the int value of the UNKNOWN body position.
     */
    public int bodyPosition = EnumBodyPosition.UNKNOWN.getValue();
    public Double met = Double.NaN;
    public UserData personData = new UserData();
    public Double edaSclMean = Double.NaN;
}
