/*
 * Declares MET level and step count as required characteristics and, through class annotations,
 * five participant attributes that callers can supply. Its processing methods have empty bodies,
 * so data passed to putData is discarded without evaluation.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.AgeFloat;
import com.lanteren.movisensgattlib.attributes.SensorLocation;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.attributes.Gender;
import com.lanteren.smartgattlib.attributes.Height;
import com.lanteren.smartgattlib.attributes.Weight;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.annotation.ParameterValueType;
import com.lanteren.xs.triggeralgorithm.annotation.SensorParameter;
import com.lanteren.xs.triggeralgorithm.annotation.SensorParameters;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.Set;

/**
 * Each entry binds a parameter name to a sensor characteristic class; age, weight and height are
 * typed as doubles, with the descriptions giving weight in kg and height in metres, while sex and
 * sensorLocation give no explicit type.
 */
@SensorParameters(
        {
                @SensorParameter(characteristic = AgeFloat.class, name = "age", description = "Age of participant (e.g. 24.2)", type = ParameterValueType.DOUBLE),
                @SensorParameter(characteristic = Weight.class, name = "weight", description = "Weight of participant in kg (e.g. 80.5 kg)", type = ParameterValueType.DOUBLE),
                @SensorParameter(characteristic = Height.class, name = "height", description = "Height of participant in m (e.g. 1.82 m)", type = ParameterValueType.DOUBLE),
                @SensorParameter(characteristic = Gender.class, name = "sex", description = "Gender of participant"),
                @SensorParameter(characteristic = SensorLocation.class, name = "sensorLocation", description = "Sensor location of sensor"),
        }
)
public class MetLevelAlgorithm extends AbstractAlgorithm {

    public MetLevelAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }



    // Empty, and not called from calculate, which is also empty.
    public void processData(CurrentSensorData sensorData) {

    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        // Unlike the participant parameters declared above, these are the streamed characteristics
        // the class declares it needs.
        return getUnmodifiableSet(LanterenCharacteristics.MET_LEVEL_BUFFERED, LanterenCharacteristics.STEPS_BUFFERED);
    }

    @Override
    public void calculate(AlgorithmModel algorithmModel) {
    }

    // Incoming samples are dropped here: no synchronizer is fed and calculate is never reached.
    @Override
    public void putData(AbstractData abstractData) {
    }
}
