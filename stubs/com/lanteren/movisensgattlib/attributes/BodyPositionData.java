// Stand-in for movisensgattlib's BodyPositionData (renamed package, not served by any registry): one sample of BODY_POSITION_BUFFERED, the body position.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class BodyPositionData extends AbstractData {
    private final EnumBodyPosition bodyPosition;

    public BodyPositionData(long arivalTime, long sampleTime, int periodlength, EnumBodyPosition bodyPosition) {
        super(arivalTime, sampleTime, periodlength);
        this.bodyPosition = bodyPosition;
    }

    public EnumBodyPosition getBodyPosition() {
        return bodyPosition;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, BodyPositionData> getCharacteristic() {
        return LanterenCharacteristics.BODY_POSITION_BUFFERED;
    }
}
