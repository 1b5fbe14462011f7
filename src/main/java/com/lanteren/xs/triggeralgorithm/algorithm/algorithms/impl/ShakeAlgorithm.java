/*
 * Decides from buffered movement-acceleration readings whether a shake condition holds. Each value
 * goes through putData to the synchronizer; when that returns a model, calculate takes the first
 * movement-acceleration value, drops it if it arrived too late, and processData compares it with a
 * fixed threshold and reports the result through setConditionStateAndTrigger. The synchronizer is
 * built in the constructor from necessaryAttributes, so it waits on this one characteristic only.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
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
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public class ShakeAlgorithm extends AbstractAlgorithm {
    private static final double STANDARD_MOVEMENT_THRESHOLD = 0.2;


    @StudyParameter
    private final double movementThreshold;

    public ShakeAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
        movementThreshold = STANDARD_MOVEMENT_THRESHOLD;
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
    }

    public void processData(CurrentSensorData currentSensorData) {
        // Strictly greater: with the threshold 0.2, a reading of 0.25 reports true and a reading
        // of exactly 0.2 reports false.
        boolean triggerValue = currentSensorData.movementAcceleration > movementThreshold;

        setConditionStateAndTrigger("Shake", "mov:" + currentSensorData.movementAcceleration, triggerValue);
    }


    @Override
    public void calculate(AlgorithmModel model) {
        CurrentSensorData currentSensorData = new CurrentSensorData();

        MovementAccelerationData d = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).get(0);

        // ignore data that arrived more than two minutes after it was sampled
        long tooLate = d.getArivalTime() - d.getSampleTime();
        // The limit is 120000 ms and inclusive; for example, sampled at 0 and arriving at 130000
        // gives 130000, so processData is not called and the condition state is left as it was.
        if (tooLate <= TimeUnit.SECONDS.toMillis(120)) {
            currentSensorData.movementAcceleration = d.getMovementAcceleration();
            processData(currentSensorData);
        }
    }

    @Override
    public void putData(AbstractData data) {
        // A null result means no model is ready yet, so calculate runs only for a non-null model.
        AlgorithmModel model = synchronizer.putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if (model != null) {
            calculate(model);
        }
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
    }
}
