package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import static com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.Recorder.feed;
import static com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.Recorder.minute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd.AdaptiveRmssdAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.simplermssd.SimpleRmssdAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.simplermssd.SimpleRmssdMatlabAdapter;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;

import java.util.Arrays;

import org.junit.Test;

/** Algorithms on heart rate variability, fed RMSSD, movement and HRV validity each minute. */
public class RmssdAlgorithmsTest {

    /** Minute i of all three characteristics; they arrive one second after sampling. */
    private static void feedMinute(AbstractAlgorithm algorithm, int i, double rmssd, double acceleration) {
        long arrival = minute(i) + 1000;
        feed(algorithm, new RmssdData(arrival, minute(i), 60, rmssd),
                new MovementAccelerationData(arrival, minute(i), 60, acceleration),
                new HrvIsValidData(arrival, minute(i), 60, true));
    }

    @Test
    public void decreasedRmssdTriggersAfterEightOfTenMinutesBelowPrediction() {
        Recorder r = new Recorder();
        DecreasedRmssdAlgorithm algorithm = new DecreasedRmssdAlgorithm(r);
        r.listenTo(algorithm);
        // At rest the prediction is 60 ms; 10 ms is more than 30 ms below it. The first four
        // minutes fill the acceleration window, so minutes 4 to 11 count.
        for (int i = 0; i < 11; i++) {
            feedMinute(algorithm, i, 10, 0);
        }
        assertTrue(r.triggers.isEmpty());

        feedMinute(algorithm, 11, 10, 0);

        assertEquals(Arrays.asList("PRD rmssd:10.0, predictedRmssd:60.0"), r.triggers);
    }

    @Test
    public void simpleRmssdTriggersAfterFiveMinutesBelowTheLearnedMean() {
        Recorder r = new Recorder();
        SimpleRmssdAlgorithm algorithm = new SimpleRmssdAlgorithm(r);
        algorithm.init();
        r.listenTo(algorithm);
        // Light activity settles after ten minutes; thirty settled minutes give the mean 50 ms.
        for (int i = 0; i < 45; i++) {
            feedMinute(algorithm, i, i < 40 ? 50 : 20, 0.1);
            assertEquals(i < 44 ? 0 : 1, r.triggers.size());
        }
        assertTrue(r.triggers.get(0).startsWith("PLR rmssd:20.0"));
    }

    @Test
    public void simpleRmssdMatlabAdapterReplaysRecordedMinutes() {
        double[] acceleration = new double[45];
        double[] rmssd = new double[45];
        boolean[] valid = new boolean[45];
        for (int i = 0; i < 45; i++) {
            acceleration[i] = 0.1;
            rmssd[i] = i < 40 ? 50 : 20;
            valid[i] = true;
        }

        double[] result = new SimpleRmssdMatlabAdapter().processAll(acceleration, rmssd, valid);

        assertEquals(1.0, result[44], 0);
        assertTrue(Double.isNaN(result[43]));
    }

    @Test
    public void adaptiveRmssdLearnsALowActivityThresholdAndTriggersBelowIt() {
        Recorder r = new Recorder();
        AdaptiveRmssdAlgorithm algorithm = new AdaptiveRmssdAlgorithm(r);
        algorithm.init();
        algorithm.setIsActive(true);
        r.listenTo(algorithm);
        // The first sub window of 100 resting minutes at 50 ms sets the threshold to 50 ms.
        for (int i = 0; i < 101; i++) {
            feedMinute(algorithm, i, i < 100 ? 50 : 40, 0.01);
        }
        assertTrue(r.triggers.isEmpty());

        feedMinute(algorithm, 101, 40, 0.01);

        assertEquals(Arrays.asList("AdaptiveRmssdTrigger rmssd:40.0 LOW_ACTIVITY"), r.triggers);
    }
}
