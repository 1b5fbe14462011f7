// Stand-in for movisensgattlib's RmssdData (renamed package, not served by any registry): one sample of RMSSD_BUFFERED, the RMSSD of the heart beat intervals in ms.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class RmssdData extends AbstractData {
    private final Double rmssd;

    public RmssdData(long arivalTime, long sampleTime, int periodlength, double rmssd) {
        super(arivalTime, sampleTime, periodlength);
        this.rmssd = rmssd;
    }

    public Double getRmssd() {
        return rmssd;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, RmssdData> getCharacteristic() {
        return LanterenCharacteristics.RMSSD_BUFFERED;
    }
}
