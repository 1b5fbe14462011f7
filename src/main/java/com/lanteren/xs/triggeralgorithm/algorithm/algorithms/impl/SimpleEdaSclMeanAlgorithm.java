/*
 * Triggers when the buffered EDA SCL mean jumps relative to the value seen on the previous
 * calculation. putData hands each value to the synchronizer, calculate reads the first EDA SCL
 * mean of the returned model, and processData compares it with oldMean and then stores it. Because
 * that state carries across calls, results depend on the order in which data arrives.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.Set;

import org.joda.time.Duration;

public class SimpleEdaSclMeanAlgorithm extends AbstractAlgorithm {
    private static final int STANDARD_EDA_THRESHOLD_PERCENTAGE = 80;

    @StudyParameter
    private int edaThresholdPercentage = STANDARD_EDA_THRESHOLD_PERCENTAGE;
    /**
     * Previous mean, NaN until the first value is processed, which makes the first call report
     * false.
     */
    private double oldMean = Double.NaN;

    public SimpleEdaSclMeanAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
    }

    private void processData(CurrentSensorData currentSensorData) {
        double edaSclMean = currentSensorData.edaSclMean;

        // trigger when the mean changed by more than the threshold percentage of the previous mean
        boolean triggerStatus = false;
        if (!Double.isNaN(oldMean)) {
            // Example with the default 80: an oldMean of 2.0 gives a limit of 1.6, so a new mean
            // of 3.7 differs by 1.7 and triggers, while 3.5 differs by 1.5 and does not. Because
            // of Math.abs, drops count as well as rises.
            triggerStatus = edaThresholdPercentage / 100d * oldMean < Math.abs(edaSclMean - oldMean);
        }

        setConditionStateAndTrigger("EDA", "scl mean:" + currentSensorData.edaSclMean, triggerStatus);
        // Stored after the comparison so the check always uses the preceding value; a NaN mean
        // stored here makes the next call behave like the first.
        oldMean = edaSclMean;
    }


    @Override
    public void calculate(AlgorithmModel model) {
        CurrentSensorData currentSensorData = new CurrentSensorData();

        EdaSclMeanData edaSclMeanData1 = model.getValuesForCharacteristic(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED).get(0);
        currentSensorData.edaSclMean = edaSclMeanData1.getEdaSclMean();

        processData(currentSensorData);
    }

    @Override
    public void putData(AbstractData data) {
        AlgorithmModel model = synchronizer.putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if (model != null) {
            calculate(model);
        }
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED);
    }
}
