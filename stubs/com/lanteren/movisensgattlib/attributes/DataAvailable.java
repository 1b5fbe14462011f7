// Stand-in for movisensgattlib's DataAvailable (renamed package, not served by any registry): whether the sensor still holds recorded data, uint8 0/1.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class DataAvailable extends AbstractAttribute {
    public static final Characteristic<DataAvailable> CHARACTERISTIC = LanterenCharacteristics.DATA_AVAILABLE;

    private final Boolean dataAvailable;

    public DataAvailable(byte[] bytes) {
        dataAvailable = bytes[0] != 0;
    }

    public DataAvailable(Boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }

    public Boolean getDataAvailable() {
        return dataAvailable;
    }

    @Override
    public Characteristic<DataAvailable> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) (dataAvailable ? 1 : 0)};
    }
}
