/*
 * Triggers when the mean heart rate of a synchronized sample strictly exceeds a
 * participant-configurable threshold, 150 bpm by default. putData passes samples to a synchronizer
 * created in the constructor with a 60 second duration; when it returns a model, calculate takes
 * the first HR mean value and processData reports the trigger state together with the bpm value.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.AbstractSynchronizer;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.annotation.ParameterValueType;
import com.lanteren.xs.triggeralgorithm.annotation.ParticipantDefinedParameter;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.Set;

import org.joda.time.Duration;

public class HeartRateAlgorithm extends AbstractAlgorithm {
    private static final int STANDARD_HEART_RATE_THRESHOLD = 150;

    @ParticipantDefinedParameter(description = "Heart Rate Threshold" , name = "heartRateThreshold", defaultValue = "150", type = ParameterValueType.INTEGER)
    private int heartRateThreshold = STANDARD_HEART_RATE_THRESHOLD;
    /**
     * Set once in the constructor from necessaryAttributes, which returns a fixed set, so it is
     * ready before the first putData.
     */
    private AbstractSynchronizer synchronizer;

    public HeartRateAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
    }

    private void processData(CurrentSensorData sensorData){
        // Strictly greater: at the default threshold of 150 a mean of 150 does not trigger, while
        // 151 does.
        boolean triggered = sensorData.heartRate > heartRateThreshold;
        setConditionStateAndTrigger("HR", "bpm:" + sensorData.heartRate, triggered);
    }

    @Override
    public void calculate(AlgorithmModel algorithmModel) {
        CurrentSensorData sensorData = new CurrentSensorData();
        // Only the first value delivered for the characteristic is used.
        sensorData.heartRate = algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.HR_MEAN_BUFFERED).get(0).getHrMean();
        processData(sensorData);
    }

    @Override
    public void putData(AbstractData abstractData) {
        AlgorithmModel toProcess = synchronizer.putAttributeAndSynchronize(abstractData, Duration.standardSeconds(60));
        // On null, no evaluation and no trigger update happen for this sample.
        if(toProcess != null)
            calculate(toProcess);
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.HR_MEAN_BUFFERED);
    }

}
