// Stand-in for movisensgattlib's MeasurementEnabled (renamed package, not served by any registry): whether the sensor measures, uint8 0/1.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class MeasurementEnabled extends AbstractReadWriteAttribute {
    public static final Characteristic<MeasurementEnabled> CHARACTERISTIC = LanterenCharacteristics.MEASUREMENT_ENABLED;

    private final Boolean measurementEnabled;

    public MeasurementEnabled(byte[] bytes) {
        measurementEnabled = bytes[0] != 0;
    }

    public MeasurementEnabled(Boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public Boolean getMeasurementEnabled() {
        return measurementEnabled;
    }

    @Override
    public Characteristic<MeasurementEnabled> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) (measurementEnabled ? 1 : 0)};
    }
}
