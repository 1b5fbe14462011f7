/*
 * Runs ActivityInactivityAlgorithm over whole arrays of per-minute movement acceleration values
 * and returns one trigger code per sample. The adapter is both the algorithm's mutable-value sink
 * and its trigger receiver: setMutableValue turns the "activity_inactivity" strings into codes 0
 * to 3, the same numbers as ActivityTriggerType, and triggerMe prints the trigger and flags it.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver;

public class ActivityInactivityMatlabAdapter implements MutableValueInterface, TriggerReceiver {

    int triggerType;
    boolean triggerState;

    /**
     * isActive must be at least as long as acceleration_inMG, else the loop throws
     * ArrayIndexOutOfBoundsException; each call builds and initialises a fresh algorithm.
     */
    public double[] processAll(double[] acceleration_inMG, boolean[] isActive) {
        double res[] = new double[acceleration_inMG.length];

        ActivityInactivityAlgorithm alg = new ActivityInactivityAlgorithm(this);
        alg.registerTriggerReceiver(this);
        alg.init();

        // Each iteration simulates one minute: sample s gets time stamp s times 60000 ms (s = 3
        // gives 180000), spaced like the 60-second duration the algorithm passes to its
        // synchronizer.
        for ( int s = 0; s < acceleration_inMG.length; s++) {
            triggerState = false;
            int bufferDepthForFilterInMinutes = 60;

            res[s] = Double.NaN;

            // Construct simulated time stamp (each sample will be one minute later):
            long timeSimInMSec = (long) s * 60 * 1000;
            // Set isActive in algorithm (AlgoFramework state):
            if (isActive[s]) alg.setIsActive(true);
            else alg.setIsActive(false);

            // Create current set of data:
            alg.putData(new MovementAccelerationData(timeSimInMSec, timeSimInMSec, bufferDepthForFilterInMinutes, acceleration_inMG[s]));

            // triggerType is not reset per sample, so if this step set no value the previous
            // sample's code is stored.
            res[s] = triggerType;
        }

        return res;
    }

    @Override
    public void setMutableValue(String key, String value) {
        if (key.equals("activity_inactivity")) {
            if (value.equals("none")) triggerType = 0;
            if (value.equals("active")) triggerType = 1;
            if (value.equals("inactive")) triggerType = 2;
            if (value.equals("timeout")) triggerType = 3;
        }

    }

    @Override
    public String getMutableValue(String key) {
        return "";
    }

    @Override
    public void triggerMe(String name, String log) {
        System.out.println(name + ": " + log);
        triggerState = true;
    }
}
