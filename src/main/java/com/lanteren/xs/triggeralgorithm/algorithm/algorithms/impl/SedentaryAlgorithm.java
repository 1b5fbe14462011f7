/*
 * Detects prolonged sedentary posture by counting consecutive synchronized body-position samples
 * in which the wearer is lying or sitting, and triggers once the run reaches minSedentaryDuration.
 * putData feeds a synchronizer built in the constructor with a 60 second duration. Each model it
 * returns goes through calculate, which extracts the body position code, and then processData,
 * which updates the run length and reports the state.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.EnumBodyPosition;
import com.lanteren.movisensgattlib.attributes.SensorLocation;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.annotation.SensorParameter;
import com.lanteren.xs.triggeralgorithm.annotation.SensorParameters;
import com.lanteren.xs.triggeralgorithm.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.Set;

import org.joda.time.Duration;

@SensorParameters(
        @SensorParameter(characteristic = SensorLocation.class, name = "sensorLocation", description = "Sensor location of sensor")
)
public class SedentaryAlgorithm extends AbstractAlgorithm {
    private static final int STANDARD_MINIMUM_SEDENTARY_DURATION = 30; // 30 minutes

    /**
     * Length of the current run of sedentary samples; it persists across calls and is the only
     * state carried from one sample to the next.
     */
    private int sedentaryCount = 0;

    @StudyParameter
    private int minSedentaryDuration = STANDARD_MINIMUM_SEDENTARY_DURATION; //30 minutes


    public SedentaryAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
    }

    public void processData(CurrentSensorData sensorData) {
        boolean sedentaryStateTriggered;
        if (isSedentary((short) sensorData.bodyPosition))
            sedentaryCount++;
        else
            sedentaryCount = 0;
        // With the default of 30, samples 1 to 29 of a sitting run report false and the 30th and
        // every later one report true; a single non-sedentary sample resets the count to 0 and the
        // state to false.
        sedentaryStateTriggered = sedentaryCount >= minSedentaryDuration;
        setConditionStateAndTrigger("Sedentary", "sedCount:" + sedentaryCount, sedentaryStateTriggered);
    }

    private boolean isSedentary(short bodyPosition) {
        // Lying in any of four orientations, or the combined sitting/lying position, counts as
        // sedentary; every other position counts as active.
        EnumBodyPosition bodyPos = EnumBodyPosition.getByValue(bodyPosition);
        return bodyPos == EnumBodyPosition.LYING_SUPINE || bodyPos == EnumBodyPosition.LYING_LEFT
                || bodyPos == EnumBodyPosition.LYING_PRONE || bodyPos == EnumBodyPosition.LYING_RIGHT ||
                bodyPos == EnumBodyPosition.SITTING_LYING;
    }

    @Override
    public void calculate(AlgorithmModel algorithmModel) {
        CurrentSensorData sensorData = new CurrentSensorData();
        // Only the first body position value of the model is used, as its numeric code.
        sensorData.bodyPosition = algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.BODY_POSITION_BUFFERED).get(0).getBodyPosition().getValue();
        processData(sensorData);
    }

    @Override
    public void putData(AbstractData abstractData) {
        AlgorithmModel toProcess = synchronizer.putAttributeAndSynchronize(abstractData, Duration.standardSeconds(60));
        if (toProcess != null)
            calculate(toProcess);
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.BODY_POSITION_BUFFERED);
    }
}
