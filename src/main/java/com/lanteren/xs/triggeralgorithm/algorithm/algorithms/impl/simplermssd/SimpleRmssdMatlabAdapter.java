/*
 * Runs SimpleRmssdAlgorithm offline over parallel arrays, one index per minute, and returns 1 at
 * indexes where a trigger was received and NaN elsewhere. It serves as the algorithm's value
 * store, whose setter ignores its input, and as its trigger receiver, which sets triggerState.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.simplermssd;

import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver;

public class SimpleRmssdMatlabAdapter implements MutableValueInterface, TriggerReceiver {
    boolean triggerState;

    public double[] processAll(double[] movementAccelerations, double[] rmssds, boolean[] hrvIsValids) {
        // rmssds and hrvIsValids must be at least as long as movementAccelerations, whose length
        // sets the output length.
        int copySet = movementAccelerations.length;
        double[] triggered = new double[copySet];

        SimpleRmssdAlgorithm alg = new SimpleRmssdAlgorithm(this);
        alg.registerTriggerReceiver(this);
        alg.init();
        for (int i = 0; i < copySet; i++) {
            // Reset for each index so that a trigger is credited only to the index whose three
            // putData calls produced it.
            triggerState = false;
            triggered[i] = Double.NaN;
            // Each index is 60000 ms after the previous one, and all three values share that time;
            // the long literal keeps the product from overflowing int.
            long time = i * 60000L;
            alg.putData(new RmssdData(time, time, 60, rmssds[i]));
            alg.putData(new MovementAccelerationData(time, time, 60, movementAccelerations[i]));
            alg.putData(new HrvIsValidData(time, time, 60, hrvIsValids[i]));
            if (triggerState) {
                triggered[i] = 1;
            }
        }

        return triggered;
    }


    @Override
    public void triggerMe(String triggerName, String debugInformation) {
        System.out.println(triggerName + ": " + debugInformation);
        triggerState = true;
    }

    @Override
    public String getMutableValue(String name) {
        return "";
    }

    @Override
    public void setMutableValue(String name, String value) {
    }
}
