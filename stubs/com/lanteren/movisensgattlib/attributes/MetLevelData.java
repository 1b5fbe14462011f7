// Stand-in for movisensgattlib's MetLevelData (renamed package, not served by any registry): one sample of MET_LEVEL_BUFFERED, the time in each MET level.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class MetLevelData extends AbstractData {
    private final Double sedentary;
    private final Double light;
    private final Double moderate;
    private final Double vigorous;

    public MetLevelData(long arivalTime, long sampleTime, int periodlength, double sedentary, double light, double moderate, double vigorous) {
        super(arivalTime, sampleTime, periodlength);
        this.sedentary = sedentary;
        this.light = light;
        this.moderate = moderate;
        this.vigorous = vigorous;
    }

    public Double getSedentary() {
        return sedentary;
    }

    public Double getLight() {
        return light;
    }

    public Double getModerate() {
        return moderate;
    }

    public Double getVigorous() {
        return vigorous;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, MetLevelData> getCharacteristic() {
        return LanterenCharacteristics.MET_LEVEL_BUFFERED;
    }
}
