// Stand-in for movisensgattlib's SaveEnergy (renamed package, not served by any registry): whether the sensor saves energy, uint8 0/1.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

public class SaveEnergy extends AbstractReadWriteAttribute {
    public static final Characteristic<SaveEnergy> CHARACTERISTIC = LanterenCharacteristics.SAVE_ENERGY;

    private final Boolean saveEnergy;

    public SaveEnergy(byte[] bytes) {
        saveEnergy = bytes[0] != 0;
    }

    public SaveEnergy(Boolean saveEnergy) {
        this.saveEnergy = saveEnergy;
    }

    public Boolean getSaveEnergy() {
        return saveEnergy;
    }

    @Override
    public Characteristic<SaveEnergy> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) (saveEnergy ? 1 : 0)};
    }
}
