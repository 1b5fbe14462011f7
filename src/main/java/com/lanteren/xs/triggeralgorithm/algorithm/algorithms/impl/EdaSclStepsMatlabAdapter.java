/*
 * Replays recorded per-minute EDA and step arrays offline through EdaSclStepsAlgorithm and returns
 * one value per minute: 1 where a trigger fired, NaN otherwise. The adapter acts as its own
 * trigger receiver, and triggerMe sets a flag that processAll reads after each minute's two data
 * points.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver;

public class EdaSclStepsMatlabAdapter implements MutableValueInterface, TriggerReceiver {

    boolean triggerState;

    /**
     * stepCount must be at least as long as edaSclMean; its values are cast to int, which
     * truncates fractions.
     */
    public double[] processAll(double[] edaSclMean, double[] stepCount) {
        double[] result = new double[edaSclMean.length];
        EdaSclStepsAlgorithm edaSclStepsAlgorithm = new EdaSclStepsAlgorithm(this);
        edaSclStepsAlgorithm.registerTriggerReceiver(this);
        edaSclStepsAlgorithm.init();

        for (int i = 0; i < edaSclMean.length; i++) {
            triggerState = false;
            result[i] = Double.NaN;
            // Minute i gets timestamp i * 60000 ms, matching the algorithm's 60-second
            // synchronization window.
            long sampleTimestamp = i * 1000L * 60;
            if (i == 99) {
                System.out.println();
            }

            edaSclStepsAlgorithm.putData(new EdaSclMeanData(sampleTimestamp, sampleTimestamp, 60, edaSclMean[i]));
            edaSclStepsAlgorithm.putData(new StepsData(sampleTimestamp, sampleTimestamp, 60, (int) stepCount[i]));

            if (triggerState) {
                result[i] = 1;
            }
        }
        return result;
    }

    @Override
    public void triggerMe(String tag, String payload) {
        System.out.println(tag + ": " + payload);
        // Reset to false before each minute, so it reflects only triggers caused by that minute's
        // data.
        triggerState = true;
    }

    @Override
    public String getMutableValue(String key) {
        return "";
    }

    @Override
    public void setMutableValue(String key, String value) {

    }
}
