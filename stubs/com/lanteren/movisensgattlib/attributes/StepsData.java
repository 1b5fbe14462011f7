// Stand-in for movisensgattlib's StepsData (renamed package, not served by any registry): one sample of STEPS_BUFFERED, the steps in the period.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class StepsData extends AbstractData {
    private final Integer steps;

    public StepsData(long arivalTime, long sampleTime, int periodlength, int steps) {
        super(arivalTime, sampleTime, periodlength);
        this.steps = steps;
    }

    public Integer getSteps() {
        return steps;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, StepsData> getCharacteristic() {
        return LanterenCharacteristics.STEPS_BUFFERED;
    }
}
