/*
 * Feeds two baseline-keeping algorithms one sample set per minute through Recorder.feed, which
 * passes on only the characteristics an algorithm declares, and reads back what the algorithm
 * reported to the Recorder. Each test creates the algorithm with the Recorder and calls init. It
 * then registers the Recorder as trigger and condition receiver before any sample arrives.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import static com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.Recorder.feed;
import static com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.Recorder.minute;
import static org.junit.Assert.assertEquals;

import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.StepsData;

import java.util.Collections;

import org.junit.Test;

/** Algorithms that keep a moving baseline. */
public class ActivityEdaAlgorithmsTest {

    @Test
    public void activityInactivityReportsActiveOnceTheMovingMeanIsAboveThreshold() {
        Recorder r = new Recorder();
        ActivityInactivityAlgorithm algorithm = new ActivityInactivityAlgorithm(r);
        algorithm.init();
        algorithm.setIsActive(true);
        r.listenTo(algorithm);
        // Nine equal minutes at 0.5 do not yet report: the mutable value stays "none" until the
        // tenth minute below.
        for (int i = 0; i < 9; i++) {
            feed(algorithm, new MovementAccelerationData(minute(i), minute(i), 60, 0.5));
        }
        assertEquals("none", r.values.get("activity_inactivity"));

        feed(algorithm, new MovementAccelerationData(minute(9), minute(9), 60, 0.5));

        // The trigger carries the moving mean, here 0.5, in its name.
        assertEquals(Collections.singletonList("ACT_ACTIVE act:0.5"), r.triggers);
        assertEquals("active", r.values.get("activity_inactivity"));
    }

    @Test
    public void edaSclStepsTriggersOnFreshSclRiseOverBaseline() {
        Recorder r = new Recorder();
        EdaSclStepsAlgorithm algorithm = new EdaSclStepsAlgorithm(r);
        algorithm.init();
        r.listenTo(algorithm);
        // Three flat minutes precede the single rise.
        double[] scl = {1.0, 1.0, 1.0, 2.0};
        for (int i = 0; i < scl.length; i++) {
            // Each minute arrives one second after it was sampled.
            feed(algorithm, new EdaSclMeanData(minute(i) + 1000, minute(i), 60, scl[i]),
                    new StepsData(minute(i) + 1000, minute(i), 60, 0));
        }

        // One condition state per minute: four minutes give four entries, though only the rise to
        // 2.0 triggers.
        assertEquals(4, r.conditions.size());
        assertEquals(Collections.singletonList("EdaSclStepsAlgorithm EdaScl:2.0"), r.triggers);
    }

    @Test
    public void edaSclStepsGoesOnAfterAMissingStepsMinute() {
        Recorder r = new Recorder();
        EdaSclStepsAlgorithm algorithm = new EdaSclStepsAlgorithm(r);
        algorithm.init();
        r.listenTo(algorithm);
        double[] scl = {1.0, 1.0, 1.0, 1.0, 1.0, 2.0};
        for (int i = 0; i < scl.length; i++) {
            feed(algorithm, new EdaSclMeanData(minute(i) + 1000, minute(i), 60, scl[i]));
            // The steps of minute 2 never arrive.
            if (i != 2) {
                feed(algorithm, new StepsData(minute(i) + 1000, minute(i), 60, 0));
            }
        }

        // Six minutes give five conditions, so the minute without steps reports no condition, yet
        // the later rise still triggers.
        assertEquals(5, r.conditions.size());
        assertEquals(Collections.singletonList("EdaSclStepsAlgorithm EdaScl:2.0"), r.triggers);
    }
}
