/*
 * Replays arrays of per-minute samples through a fresh AdaptiveRmssdAlgorithm and returns, per
 * sample, 1 where a trigger fired and NaN otherwise. The adapter serves as both the algorithm's
 * value interface and its trigger receiver. triggerMe sets triggerState, which processAll clears
 * before each sample's three putData calls and reads right after them.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd;

import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver;

public class AdaptiveRmssdMatlabAdapter implements TriggerReceiver, MutableValueInterface {
    boolean triggerState;
    /**
     * The loop runs over time.length, so acc, rmssd and isValid must each be at least that long.
     */
    public double[] processAll(double[] time, double[] acc, double[] rmssd, boolean[] isValid){
        int dataLength = time.length;
        double[] result = new double[dataLength];
        AdaptiveRmssdAlgorithm adaptiveRmssdAlgorithm = new AdaptiveRmssdAlgorithm(this);
        adaptiveRmssdAlgorithm.init();
        adaptiveRmssdAlgorithm.registerTriggerReceiver(this);
        for (int i = 0; i < dataLength; i++) {
            triggerState = false;
            result[i] = Double.NaN;
            // Timestamps are i minutes in milliseconds, e.g. i=3 gives 180000; time[i] only
            // decides activity.
            long ts = i * 60l * 1000l;
            double fraction = time[i] - Math.floor(time[i]);
            // A fractional part of 0.5, as in 12.5, lies inside the open range and makes the
            // algorithm active, while 12.9 does not.
            if (fraction > 1.0/3 && fraction < 5.0/6 ) {
                adaptiveRmssdAlgorithm.setIsActive(true);
            }else{
                adaptiveRmssdAlgorithm.setIsActive(false);
            }
            adaptiveRmssdAlgorithm.putData(new RmssdData(ts, ts, 60,rmssd[i]));
            adaptiveRmssdAlgorithm.putData(new MovementAccelerationData(ts,ts,60,acc[i]));
            adaptiveRmssdAlgorithm.putData(new HrvIsValidData(ts,ts,60,isValid[i]));
            if (triggerState){
                result[i]=1;
            }

        }
        return result;
    }

    @Override
    public void triggerMe(String name, String condition) {
        System.out.println(name+": "+condition);
        triggerState = true;
    }

    @Override
    public String getMutableValue(String s) {
        return "";
    }

    @Override
    public void setMutableValue(String s, String s1) {

    }
}
