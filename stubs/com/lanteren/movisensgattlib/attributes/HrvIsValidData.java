// Stand-in for movisensgattlib's HrvIsValidData (renamed package, not served by any registry): one sample of HRV_IS_VALID_BUFFERED, the whether the heart rate variability of the period is valid.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class HrvIsValidData extends AbstractData {
    private final Boolean hrvIsValid;

    public HrvIsValidData(long arivalTime, long sampleTime, int periodlength, boolean hrvIsValid) {
        super(arivalTime, sampleTime, periodlength);
        this.hrvIsValid = hrvIsValid;
    }

    public Boolean getHrvIsValid() {
        return hrvIsValid;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, HrvIsValidData> getCharacteristic() {
        return LanterenCharacteristics.HRV_IS_VALID_BUFFERED;
    }
}
