// Stand-in for movisensgattlib's EdaSclMeanData (renamed package, not served by any registry): one sample of EDA_SCL_MEAN_BUFFERED, the mean skin conductance level in µS.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class EdaSclMeanData extends AbstractData {
    private final Double edaSclMean;

    public EdaSclMeanData(long arivalTime, long sampleTime, int periodlength, double edaSclMean) {
        super(arivalTime, sampleTime, periodlength);
        this.edaSclMean = edaSclMean;
    }

    public Double getEdaSclMean() {
        return edaSclMean;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, EdaSclMeanData> getCharacteristic() {
        return LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED;
    }
}
