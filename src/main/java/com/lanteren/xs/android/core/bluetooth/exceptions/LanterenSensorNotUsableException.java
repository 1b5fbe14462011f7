package com.lanteren.xs.android.core.bluetooth.exceptions;

/**
 * The sensor stopped its measurement while it still holds data, so it can't be used.
 */
public class LanterenSensorNotUsableException extends IllegalStateException {

    public LanterenSensorNotUsableException(final String sensorName, final boolean measurementEnabled) {
        super("Can't use sensor " + sensorName + ", measurement enabled: " + measurementEnabled);
    }

    public LanterenSensorNotUsableException(final String sensorName, final boolean measurementEnabled, final boolean dataAvailable) {
        super("Can't use sensor " + sensorName + ", measurement enabled: " + measurementEnabled + ", data available: " + dataAvailable);
    }
}
