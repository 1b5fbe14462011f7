package com.lanteren.xs.android.core.bluetooth.exceptions;

/**
 * The sensor holds a finished measurement, so the app must not connect to it again.
 */
public class LanterenSensorNotConnectableException extends IllegalStateException {

    public LanterenSensorNotConnectableException(final String sensorName) {
        super("Sensor " + sensorName + " can't be connected");
    }
}
