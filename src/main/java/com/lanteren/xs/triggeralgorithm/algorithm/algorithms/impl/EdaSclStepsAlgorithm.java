/*
 * Turns per-minute EDA skin conductance level means and step counts into triggers when the
 * conductance level rises clearly above a short running baseline. Recent step bursts suppress
 * triggers. init must run before putData, since it builds the synchronizer and fills both baseline
 * queues with NaN. Each synchronized sample is compared with the mean of the previous baselineLen
 * samples and then pushed into the queues. A step count well above the step baseline starts a
 * suppression countdown that blocks triggers for the next few samples.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.annotation.ParameterValueType;
import com.lanteren.xs.triggeralgorithm.annotation.ParticipantDefinedParameter;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.LinkedList;
import java.util.Set;

import org.joda.time.Duration;

public class EdaSclStepsAlgorithm extends AbstractAlgorithm {

    @ParticipantDefinedParameter(name = "baselineLen", defaultValue = "2", description = "Length of Baseline in [min]", type = ParameterValueType.INTEGER)
    private int baselineLen = 2;
    @ParticipantDefinedParameter(name = "stepCountCutPoint", defaultValue = "10", description = "Cut point between the two models for step based trigger suppression [steps]", type = ParameterValueType.INTEGER)
    private int stepCountCutPoint = 10;
    @ParticipantDefinedParameter(name = "stepCountThresholdLow", defaultValue = "5", description = "Threshold (additional steps) for low step count [steps]", type = ParameterValueType.INTEGER)
    private int stepCountThresholdLow = 5;
    @ParticipantDefinedParameter(name = "stepCountThresholdHigh", defaultValue = "50", description = "Threshold (additional steps) for high step count [steps]", type = ParameterValueType.INTEGER)
    private int stepCountThresholdHigh = 50;
    @ParticipantDefinedParameter(name = "suppressDuration", defaultValue = "2", description = "Duration of trigger suppression in [min]", type = ParameterValueType.INTEGER)
    private int suppressDuration = 2;
    @ParticipantDefinedParameter(name = "sclRiseThresholdRatio", defaultValue = "0.2", description = "Threshold of EDA SCL rise ratio", type = ParameterValueType.DOUBLE)
    private double sclRiseThresholdRatio = 0.2;

    /**
     * Fixed-length queues: each sample adds one value at the end and drops the oldest, so the size
     * stays baselineLen.
     */
    private LinkedList<Double> edaBaselineValues;
    private LinkedList<Double> stepBaselineValues;
    private int currentSuppressDuration;


    public EdaSclStepsAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }

    @Override
    public void init() {
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
        this.currentSuppressDuration = 0;
        this.lastDelta = null;

        this.edaBaselineValues = new LinkedList<>();
        this.stepBaselineValues = new LinkedList<>();

        for (int i = 0; i < baselineLen; i++) {
            edaBaselineValues.add(Double.NaN);
            stepBaselineValues.add(Double.NaN);
        }
    }

    void processData(CurrentSensorData currentSensorData, boolean isFresh) {
        processData(currentSensorData.edaSclMean, currentSensorData.stepCount, isFresh);
    }

    void processData(double edaSclMean, double stepCount, boolean isFresh) {
        // Means below 0.02 are treated as invalid; they then also make the EDA baseline NaN until
        // they leave the queue.
        if (edaSclMean < 0.02) edaSclMean = Double.NaN;

        boolean triggerResult = false;

        // Until baselineLen real samples have been seen, both means are NaN, so neither step rule
        // nor the rise rule can fire.
        double baselineEda = mean(edaBaselineValues);
        double baselineSteps = mean(stepBaselineValues);

        // The cut point chooses the threshold: a baseline of 4 steps (below 10) suppresses at 9 or
        // more steps, and a baseline of 20 needs 70 or more.
        if (baselineSteps < stepCountCutPoint) {
            if (stepCount >= baselineSteps + stepCountThresholdLow) {
                currentSuppressDuration = suppressDuration;
            }
        }

        if (baselineSteps >= stepCountCutPoint) {
            if (stepCount >= baselineSteps + stepCountThresholdHigh) {
                currentSuppressDuration = suppressDuration;
            }
        }

        //Preconditions
        //valid values

        if (!Double.isNaN(edaSclMean) && !Double.isNaN(baselineEda)) {
            //eda scl increase
            if (edaSclMean > baselineEda * (1 + sclRiseThresholdRatio)) {
                //trigger suppression check
                if ((currentSuppressDuration == 0) && isFresh) {
                    triggerResult = true;
                }
            }
        }

        if (currentSuppressDuration > 0) {
            currentSuppressDuration--;
        }

        // The current sample joins the baseline only after the checks, so it is never compared
        // against itself.
        edaBaselineValues.add(new Double(edaSclMean));
        edaBaselineValues.removeFirst();
        stepBaselineValues.add(new Double(stepCount));
        stepBaselineValues.removeFirst();

        // Reports the state on every sample, with triggerResult telling whether it also counts as
        // a trigger.
        setConditionStateAndTrigger("EdaSclStepsAlgorithm","EdaScl:" + edaSclMean, triggerResult);

    }

    @Override
    public void calculate(AlgorithmModel model) {
        CurrentSensorData currentSensorData = new CurrentSensorData();
        currentSensorData.edaSclMean = model.getValuesForCharacteristic(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED).get(0).getEdaSclMean();
        currentSensorData.stepCount = model.getValuesForCharacteristic(LanterenCharacteristics.STEPS_BUFFERED).get(0).getSteps();

        processData(currentSensorData, isDataFresh(model, LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED));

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
        return getUnmodifiableSet(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED, LanterenCharacteristics.STEPS_BUFFERED);
    }

    private double mean(LinkedList<Double> m) {
        double sum = 0;
        for (int i = 0; i < m.size(); i++) {
            sum += m.get(i);
        }
        // An empty list gives 0/0, which is NaN.
        return sum / m.size();
    }

}
