// Stand-in for movisensgattlib's SensorLocation (renamed package, not served by any registry): where the sensor is worn, uint8.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class SensorLocation extends AbstractReadWriteAttribute {
    public static final Characteristic<SensorLocation> CHARACTERISTIC = LanterenCharacteristics.SENSOR_LOCATION;

    private final EnumSensorLocation sensorLocation;

    public SensorLocation(byte[] bytes) {
        sensorLocation = EnumSensorLocation.getByValue((short) (bytes[0] & 0xFF));
    }

    public SensorLocation(EnumSensorLocation sensorLocation) {
        this.sensorLocation = sensorLocation;
    }

    public EnumSensorLocation getSensorLocation() {
        return sensorLocation;
    }

    @Override
    public Characteristic<SensorLocation> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) sensorLocation.getValue()};
    }
}
