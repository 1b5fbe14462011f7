/*
 * Holds the values read from a sensor before its measurement starts, taking the plain values out
 * of their attributes except for the battery level. Fields are final and are only read through the
 * getters.
 */
package com.lanteren.xs.android.core.bluetooth.model;

import com.lanteren.movisensgattlib.attributes.DataAvailable;
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled;
import com.lanteren.smartgattlib.attributes.BatteryLevel;
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString;

/**
 * What a sensor reports before a measurement starts; firmware and battery level are null when not read.
 */
public class StartBluetoothConnectionModel {
    private final Boolean dataAvailable;
    private final Boolean measurementEnabled;
    private final String firmwareString;
    private final BatteryLevel batteryLevel;

    public StartBluetoothConnectionModel(DataAvailable dataAvailable, MeasurementEnabled measurementEnabled) {
        this(dataAvailable, measurementEnabled, null, null);
    }

    public StartBluetoothConnectionModel(DataAvailable dataAvailable, MeasurementEnabled measurementEnabled,
                                         FirmwareRevisionString firmware, BatteryLevel batteryLevel) {
        // The data-available and measurement-enabled attributes are dereferenced here, so they
        // must not be null. The flags are stored as Boolean objects, and the getters return them
        // boxed.
        this.dataAvailable = dataAvailable.getDataAvailable();
        this.measurementEnabled = measurementEnabled.getMeasurementEnabled();
        // Only the firmware and battery level may be null; the battery level is kept as the
        // attribute itself.
        this.firmwareString = firmware == null ? null : firmware.getFirmwareRevisionString();
        this.batteryLevel = batteryLevel;
    }

    public Boolean getDataAvailable() {
        return dataAvailable;
    }

    public Boolean getMeasurementEnabled() {
        return measurementEnabled;
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public BatteryLevel getBatteryLevel() {
        return batteryLevel;
    }
}
