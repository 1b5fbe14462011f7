// Stand-in for movisensgattlib's HrMeanData (renamed package, not served by any registry): one sample of HR_MEAN_BUFFERED, the mean heart rate in bpm.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class HrMeanData extends AbstractData {
    private final Double hrMean;

    public HrMeanData(long arivalTime, long sampleTime, int periodlength, double hrMean) {
        super(arivalTime, sampleTime, periodlength);
        this.hrMean = hrMean;
    }

    public Double getHrMean() {
        return hrMean;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, HrMeanData> getCharacteristic() {
        return LanterenCharacteristics.HR_MEAN_BUFFERED;
    }
}
