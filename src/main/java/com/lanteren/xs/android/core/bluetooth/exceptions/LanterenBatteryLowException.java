package com.lanteren.xs.android.core.bluetooth.exceptions;

/**
 * The sensor paused its measurement because its battery is low.
 */
public class LanterenBatteryLowException extends IllegalStateException {

    public LanterenBatteryLowException(final String sensorName) {
        super("Battery of sensor " + sensorName + " is low");
    }
}
