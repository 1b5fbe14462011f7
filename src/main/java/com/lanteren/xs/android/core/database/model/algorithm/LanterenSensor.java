/*
 * Persists a Bluetooth sensor the phone knows about, with its connection flags, firmware version
 * and last measurement status. The MAC address is unique in the table and is the sensor's
 * identity: equals and hashCode use only it, and LanterenSensorRepository looks sensors up and
 * reuses them by it. The field names shouldConnect and sensorMac double as column names that the
 * repository queries by.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * A Bluetooth sensor coupled to the phone.
 */
@DatabaseTable(tableName = "lanterenSensor")
public class LanterenSensor {
    /** lastMeasurementStatus before the sensor ever reported one. */
    public static final int MEASUREMENT_STATUS_UNKNOWN = -32768;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String sensorName;
    /**
     * A second row with the same MAC fails to insert; LanterenSensorRepository.saveSensor looks up
     * an existing row first to reuse it.
     */
    @DatabaseField(unique = true)
    private String sensorMac;
    @DatabaseField
    private boolean shouldConnect;
    @DatabaseField
    private boolean isFirstConnect;
    @DatabaseField
    private String firmwareVersion;
    /**
     * Starts at the sentinel so a new sensor reads as unknown until setLastMeasurementStatus is
     * called.
     */
    @DatabaseField
    private int lastMeasurementStatus = MEASUREMENT_STATUS_UNKNOWN;

    public LanterenSensor() {
    }

    public LanterenSensor(String sensorName, String sensorMac, boolean shouldConnect) {
        // isFirstConnect is false with this constructor.
        this(sensorName, sensorMac, shouldConnect, false);
    }

    public LanterenSensor(String sensorName, String sensorMac, boolean shouldConnect, boolean isFirstConnect) {
        this.sensorName = sensorName;
        this.sensorMac = sensorMac;
        this.shouldConnect = shouldConnect;
        this.isFirstConnect = isFirstConnect;
    }

    public int getId() {
        return id;
    }

    public String getSensorName() {
        return sensorName;
    }

    public String getSensorMac() {
        return sensorMac;
    }

    public boolean getShouldConnect() {
        return shouldConnect;
    }

    public void setShouldConnect(boolean shouldConnect) {
        this.shouldConnect = shouldConnect;
    }

    public boolean isFirstConnect() {
        return isFirstConnect;
    }

    public void setFirstConnect(boolean firstConnect) {
        isFirstConnect = firstConnect;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getLastMeasurementStatus() {
        return lastMeasurementStatus;
    }

    public void setLastMeasurementStatus(int lastMeasurementStatus) {
        this.lastMeasurementStatus = lastMeasurementStatus;
    }

    /** Sensors are the same device when their MAC addresses match. */
    @Override
    public boolean equals(Object o) {
        // The generated id takes no part, so an unsaved sensor equals the stored row with the same
        // MAC, and two sensors with null MACs are equal.
        return o instanceof LanterenSensor && Objects.equals(((LanterenSensor) o).sensorMac, sensorMac);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sensorMac);
    }

    @Override
    public String toString() {
        return "LanterenSensor{" + sensorName + ", " + sensorMac + ", shouldConnect=" + shouldConnect + "}";
    }
}
