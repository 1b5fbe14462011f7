// Stand-in for movisensgattlib's DeleteData (renamed package, not served by any registry): the command to delete the recorded data, uint8 0/1.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class DeleteData extends AbstractReadWriteAttribute {
    public static final Characteristic<DeleteData> CHARACTERISTIC = LanterenCharacteristics.DELETE_DATA;

    private final Boolean deleteData;

    public DeleteData(byte[] bytes) {
        deleteData = bytes[0] != 0;
    }

    public DeleteData(Boolean deleteData) {
        this.deleteData = deleteData;
    }

    public Boolean getDeleteData() {
        return deleteData;
    }

    @Override
    public Characteristic<DeleteData> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) (deleteData ? 1 : 0)};
    }
}
