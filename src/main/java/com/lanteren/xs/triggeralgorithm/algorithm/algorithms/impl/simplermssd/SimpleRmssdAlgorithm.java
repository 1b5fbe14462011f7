/*
 * Triggers when RMSSD stays well below its long-run mean for several consecutive samples while the
 * wearer has been out of active movement for a while. Each synchronized model gives one movement,
 * RMSSD and validity value. processData classifies the movement, counts consecutive non-active
 * samples, feeds valid RMSSD from settled light activity into a running mean, and counts
 * consecutive samples whose valid RMSSD falls under rmssdRatio of that mean. init creates the
 * synchronizer, which the constructor does not, so it is called before putData.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.simplermssd;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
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

public class SimpleRmssdAlgorithm extends AbstractAlgorithm {
    private static final int STANDARD_MINIMUM_LOW_RMSSD_DURATION = 5;//minutes

    private static final int STANDARD_WAIT_AFTER_ACTIVE_DURATION = 10;//minutes
    private static final double STANDARD_MINIMUM_RMSSD_COUNT = 30;
    private static final double STANDARD_RMSSD_RATIO = 0.7;

    @StudyParameter
    private int settleAfterActiveDuration = STANDARD_WAIT_AFTER_ACTIVE_DURATION;
    @StudyParameter
    private int minimumLowRmssdDuration = STANDARD_MINIMUM_LOW_RMSSD_DURATION;
    @StudyParameter
    private double rmssdRatio = STANDARD_RMSSD_RATIO;

    /**
     * Counts consecutive non-ACTIVE samples and is reset to 0 by any ACTIVE one; lowRmssdCounter
     * likewise counts consecutive low-ratio samples.
     */
    int notActiveCounter = 0;
    int lowRmssdCounter = 0;

    /**
     * Running sum and count over every accepted RMSSD since construction; init does not reset
     * them, and meanRmssd stays NaN until the count reaches STANDARD_MINIMUM_RMSSD_COUNT.
     */
    double meanRmssdSum = 0;
    int meanRmssdCounter = 0;
    double meanRmssd = Double.NaN;
    private ActivityLevelDetector activityLevelDetector = new ActivityLevelDetector();

    public SimpleRmssdAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }

    @Override
    public void init() {
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
        activityLevelDetector = new ActivityLevelDetector();
    }

    private void processData(CurrentSensorData currentSensorData) {
        ActivityLevelDetector.ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(currentSensorData.movementAcceleration);
        if (activityLevel != ActivityLevelDetector.ActivityLevel.ACTIVE) {
            notActiveCounter++;
        } else {
            notActiveCounter = 0;
        }

        double rmssd = Double.NaN;
        // The mean is built only from settled LIGHT samples, while the value tested against it may
        // also come from settled INACTIVE ones. Settled means a count above
        // settleAfterActiveDuration, so with 10 it takes at least 11 consecutive non-active
        // samples, including this one.
        if (isLightActivitySettled(activityLevel)) {
            if (currentSensorData.hrvIsValid) calcMeanRmssd(currentSensorData.rmssd);
        }
        if (isLightOrInactiveSettled(activityLevel)) {
            if (currentSensorData.hrvIsValid) rmssd = currentSensorData.rmssd;
        }

        // Example with ratio 0.7 and meanRmssd 40: an RMSSD of 25 gives 0.625 and counts, while 30
        // gives 0.75 and resets the counter. An unsettled, invalid or non-positive value also
        // resets it.
        if (!Double.isNaN(rmssd) && !Double.isNaN(meanRmssd) && rmssd > 0 && (rmssd / meanRmssd) < rmssdRatio) {
            lowRmssdCounter++;
        } else {
            lowRmssdCounter = 0;
        }

        // With the default 5, the fifth consecutive low sample reports true, and each further low
        // sample keeps it true.
        boolean triggerValue = lowRmssdCounter >= minimumLowRmssdDuration;
        setConditionStateAndTrigger("PLR", "rmssd:" + rmssd + ", meanRmssd:" + meanRmssd, triggerValue);
    }

    boolean isLightActivitySettled(ActivityLevelDetector.ActivityLevel activityLevel) {

        return notActiveCounter > settleAfterActiveDuration && activityLevel == ActivityLevelDetector.ActivityLevel.LIGHT;
    }

    boolean isLightOrInactiveSettled(ActivityLevelDetector.ActivityLevel activityLevel) {
        return notActiveCounter > settleAfterActiveDuration && activityLevel != ActivityLevelDetector.ActivityLevel.ACTIVE;
    }

    public void calcMeanRmssd(double rmssd) {
        if (!Double.isNaN(rmssd)) {
            meanRmssdSum += rmssd;
            meanRmssdCounter++;
            // Example: after 30 accepted values summing 1200 the mean becomes 40, and it is then
            // updated on every later value.
            if (meanRmssdCounter >= STANDARD_MINIMUM_RMSSD_COUNT)
                meanRmssd = meanRmssdSum / meanRmssdCounter;
        }
    }

    @Override
    public void calculate(AlgorithmModel model) {
        CurrentSensorData currentSensorData = new CurrentSensorData();

        currentSensorData.movementAcceleration = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).get(0).getMovementAcceleration();
        currentSensorData.rmssd = model.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED).get(0).getRmssd().doubleValue();
        currentSensorData.hrvIsValid = model.getValuesForCharacteristic(LanterenCharacteristics.HRV_IS_VALID_BUFFERED).get(0).getHrvIsValid();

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
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED, LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
    }
}
