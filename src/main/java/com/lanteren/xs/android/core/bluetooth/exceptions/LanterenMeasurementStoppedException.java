/*
 * Unchecked exception reporting that the sensor with the given serial number can't be used.
 */
package com.lanteren.xs.android.core.bluetooth.exceptions;

public class LanterenMeasurementStoppedException extends IllegalStateException {

    public LanterenMeasurementStoppedException(final String serialNumber) {
        // A null serial number shows as "null" in the message.
        super("Can't use sensor " + serialNumber);

    }
}
