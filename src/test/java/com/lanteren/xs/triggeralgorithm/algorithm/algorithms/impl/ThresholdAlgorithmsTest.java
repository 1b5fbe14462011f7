/*
 * Feeds threshold-style algorithms one-minute samples through Recorder.feed and checks the
 * condition states and triggers they report. The heart rate test builds its samples the way a
 * buffered indication arrives, by encoding them and parsing the bytes back. The generic test sets
 * operator, compare value and temporal value before init. The last test uses reflection to check
 * that the sensor parameters declared on MetLevelAlgorithm resolve to the same characteristics
 * when looked up by UUID.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import static com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.Recorder.feed;
import static com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.Recorder.minute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.EnumBodyPosition;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.MetData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.xs.triggeralgorithm.annotation.SensorParameter;
import com.lanteren.xs.triggeralgorithm.annotation.SensorParameters;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Algorithms that compare one value per minute with a threshold. */
public class ThresholdAlgorithmsTest {

    @Test
    public void heartRateTriggersAboveThresholdFromAnIndication() {
        Recorder r = new Recorder();
        HeartRateAlgorithm algorithm = new HeartRateAlgorithm(r);
        r.listenTo(algorithm);
        // One indication with two minutes, unpacked as the Bluetooth API does.
        byte[] indication = LanterenCharacteristics.HR_MEAN_BUFFERED.encode(Arrays.asList(
                new HrMeanData(0, minute(0), 60, 120), new HrMeanData(0, minute(1), 60, 160)));
        // Parsing the encoded bytes yields a buffered attribute whose data list holds the two
        // minutes, each fed as a separate sample.
        BufferedAttribute<?> attribute = (BufferedAttribute<?>) LanterenCharacteristics.HR_MEAN_BUFFERED.createAttribute(indication);
        feed(algorithm, attribute.getData().toArray(new AbstractData[0]));

        // 120 bpm stays below the threshold and 160 bpm is above it, so only the second minute
        // triggers.
        assertEquals(Arrays.asList("HR=false", "HR=true"), r.conditions);
        assertEquals(Collections.singletonList("HR bpm:160.0"), r.triggers);
    }

    @Test
    public void shakeTriggersOnStrongMovementUnlessTheSampleIsLate() {
        Recorder r = new Recorder();
        ShakeAlgorithm algorithm = new ShakeAlgorithm(r);
        r.listenTo(algorithm);
        // The first sample is weak, the second strong, and the third strong but arriving 180 s
        // after its sample time.
        feed(algorithm, new MovementAccelerationData(minute(0), minute(0), 60, 0.1),
                new MovementAccelerationData(minute(1), minute(1), 60, 0.5),
                new MovementAccelerationData(minute(2) + 180_000, minute(2), 60, 0.5));

        // The late sample yields neither a condition nor a trigger, hence only two entries.
        assertEquals(Arrays.asList("Shake=false", "Shake=true"), r.conditions);
        assertEquals(1, r.triggers.size());
    }

    @Test
    public void simpleEdaSclMeanTriggersOnAJumpAgainstThePreviousMean() {
        Recorder r = new Recorder();
        SimpleEdaSclMeanAlgorithm algorithm = new SimpleEdaSclMeanAlgorithm(r);
        r.listenTo(algorithm);
        // Each mean is compared with the previous one: 10 to 12 is a small step, 12 to 30 a jump.
        feed(algorithm, new EdaSclMeanData(minute(0), minute(0), 60, 10),
                new EdaSclMeanData(minute(1), minute(1), 60, 12),
                new EdaSclMeanData(minute(2), minute(2), 60, 30));

        // The first sample, with nothing to compare, still reports false.
        assertEquals(Arrays.asList("EDA=false", "EDA=false", "EDA=true"), r.conditions);
        assertEquals(Collections.singletonList("EDA scl mean:30.0"), r.triggers);
    }

    @Test
    public void sedentaryTriggersAfterThirtyLyingMinutesAndResetsWhenUpright() {
        Recorder r = new Recorder();
        SedentaryAlgorithm algorithm = new SedentaryAlgorithm(r);
        r.listenTo(algorithm);
        for (int i = 0; i < 30; i++) {
            feed(algorithm, new BodyPositionData(minute(i), minute(i), 60, EnumBodyPosition.LYING_LEFT));
        }
        // The upright minute ends the lying run; its condition is entry 30, after the thirty lying
        // minutes at indexes 0 to 29.
        feed(algorithm, new BodyPositionData(minute(30), minute(30), 60, EnumBodyPosition.UPRIGHT));

        assertEquals(Collections.singletonList("Sedentary sedCount:30"), r.triggers);
        assertEquals("Sedentary=false", r.conditions.get(30));
    }

    @Test
    public void genericTriggersWhenTheValueHoldsForTheWholeWindow() {
        Recorder r = new Recorder();
        GenericAlgorithm algorithm = new GenericAlgorithm(r);
        algorithm.setCharacteristic(LanterenCharacteristics.STEPS_BUFFERED);
        // Steps greater than 100 for a window of 2 minutes.
        algorithm.logicalOperatorString = "greater";
        algorithm.firstCompareValue = 100;
        algorithm.temporalValue = 2;
        algorithm.init();
        r.listenTo(algorithm);
        // 150 followed by 50 breaks the window; only the last two 150s are above 100 together, so
        // the fourth minute alone reports true.
        int[] steps = {150, 50, 150, 150};
        for (int i = 0; i < steps.length; i++) {
            feed(algorithm, new StepsData(minute(i), minute(i), 60, steps[i]));
        }

        String namespace = "Generic Trigger triggerd: greater";
        assertEquals(Arrays.asList(namespace + "=false", namespace + "=false", namespace + "=false", namespace + "=true"), r.conditions);
        assertEquals(1, r.triggers.size());
    }

    @Test
    public void metTakesItsSamplesWithoutReporting() {
        Recorder r = new Recorder();
        MetAlgorithm met = new MetAlgorithm(r);
        r.listenTo(met);
        feed(met, new MetData(minute(0), minute(0), 60, 3.5), new StepsData(minute(0), minute(0), 60, 80));
        // Neither the MET nor the steps sample produces a condition state.
        assertTrue(r.conditions.isEmpty());
    }

    @Test
    public void metLevelSensorParametersResolveForTheCouplingScreen() throws Exception {
        // The coupling screen looks each sensor parameter up by its UUID to write it to the sensor.
        for (SensorParameter parameter : MetLevelAlgorithm.class.getAnnotation(SensorParameters.class).value()) {
            // Each parameter names a class whose static CHARACTERISTIC field is read with a null
            // target.
            Characteristic<?> characteristic = (Characteristic<?>) parameter.characteristic().getField("CHARACTERISTIC").get(null);
            // Looking its UUID up must give back that same characteristic.
            assertEquals(characteristic, LanterenCharacteristics.lookup(characteristic.getUuid()));
        }
    }
}
