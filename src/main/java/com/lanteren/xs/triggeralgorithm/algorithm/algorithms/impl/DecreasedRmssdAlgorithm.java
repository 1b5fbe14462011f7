/*
 * Turns a per-minute stream of movement acceleration and RMSSD into triggers when RMSSD stays well
 * below what the recent movement predicts. Each synchronized sample passes through processData.
 * The maximum acceleration of a short ring buffer feeds a linear or inverse regression that
 * predicts RMSSD. A sample whose measured RMSSD falls more than a threshold below that prediction
 * is marked in a second ring buffer. Enough marks in that buffer mean a prolonged decrease, which
 * fires a trigger once enough samples have passed since the last one. Sample counters shared with
 * randomTrigger keep random prompts away from recent triggers and recent decreases.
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
import com.lanteren.xs.triggeralgorithm.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

import org.joda.time.Duration;

public class DecreasedRmssdAlgorithm extends AbstractAlgorithm {

    /**
     * Length of the acceleration ring buffer, counted in synchronized samples.
     */
    private static final int STANDARD_MOVEMENT_ACCELERATION_WINDOW_LENGTH = 5; // [min]
    private static final String STANDARD_REGRESSION_METHOD = RegressionMethod.LINEAR.toString();
    private static final int STANDARD_LINEAR_RMSSD_PREDICTOR_SLOPE = -50;
    private static final int STANDARD_LINEAR_RMSSD_PREDICTOR_INTERCEPT = 60;
    private static final int STANDARD_RMSSD_DECREASE_THRESHOLD = 30; // [ms];
    /**
     * The prolonged-decrease check looks at this many of the latest samples and needs at least
     * STANDARD_PROLONGED_MINIMUM_MINUTES of them marked: with 10 and 8, eight of the last ten.
     */
    private static final int STANDARD_PROLONGED_RMSSD_WINDOW = 10;
    private static final int STANDARD_PROLONGED_MINIMUM_MINUTES = 8;

    private static final float STANDARD_MIN_DISTANCE_PROMPS_DEFAULT = 60; // 1h
    private static final float STANDARD_DISTANCE_LAST_RMSSD = 10; // 10min

    @StudyParameter
    int movementAccelerationWindowLength = STANDARD_MOVEMENT_ACCELERATION_WINDOW_LENGTH;
    /**
     * Stays null until the first putData call, which both parses regressionMethodString and marks
     * that buffers must be rebuilt.
     */
    RegressionMethod regressionMethod;
    @ParticipantDefinedParameter(name = "linearRmssdPredictorSlope", defaultValue = STANDARD_LINEAR_RMSSD_PREDICTOR_SLOPE + "", description = "Regression Parameter slope in [ms/g] for linear or [ms*g] for inverse", type = ParameterValueType.DOUBLE)
    double linearRmssdPredictorSlope = STANDARD_LINEAR_RMSSD_PREDICTOR_SLOPE;
    @ParticipantDefinedParameter(name = "linearRmssdPredictorIntercept", defaultValue = STANDARD_LINEAR_RMSSD_PREDICTOR_INTERCEPT + "", description = "Regression Parameter intercept in [ms]", type = ParameterValueType.DOUBLE)
    double linearRmssdPredictorIntercept = STANDARD_LINEAR_RMSSD_PREDICTOR_INTERCEPT;
    @ParticipantDefinedParameter(name = "rmssdDecreaseThreshold", defaultValue = STANDARD_RMSSD_DECREASE_THRESHOLD + "", description = "Threshold for RMSSD [ms]", type = ParameterValueType.DOUBLE)
    double rmssdDecreaseThreshold = STANDARD_RMSSD_DECREASE_THRESHOLD;
    @StudyParameter
    int prologuedRmssdWindow = STANDARD_PROLONGED_RMSSD_WINDOW;
    @StudyParameter
    double prologuedRmssdThrshold = STANDARD_PROLONGED_MINIMUM_MINUTES;
    @StudyParameter
    double minTimeBetweenTriggers = STANDARD_MIN_DISTANCE_PROMPS_DEFAULT;
    @StudyParameter
    double minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease = STANDARD_DISTANCE_LAST_RMSSD;

    @StudyParameter
    String regressionMethodString = STANDARD_REGRESSION_METHOD;


    /**
     * Ring buffer that starts filled with NaN; Math.max spreads NaN, so no prediction exists until
     * every slot holds a real value.
     */
    double[] movementAccelerationBuffer;
    boolean[] isAdditionalRmssdDecreaseBuffer;
    int movementAccelerationBufferIdx = 0;
    int isAdditionalRmssdDecreaseBufferIdx = 0;
    private SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Both counters count processed samples and stop at Integer.MAX_VALUE so they cannot overflow;
     * timeAfterLastTrigger starts there so the first prolonged decrease can trigger at once.
     */
    int timeAfterAdditionalRmssdDecrease = 0;
    int timeAfterLastTrigger = Integer.MAX_VALUE;

    public DecreasedRmssdAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);

        initBuffers();

        synchronizer = new SimpleSynchronizer(necessaryAttributes());

    }

    private void processData(CurrentSensorData currentSensorData) {

        double maxOfMovementAcceleration = calcMaxOfMovementAcceleration(currentSensorData.movementAcceleration);
        double predictedRmssd = calcPredictedRmssd(maxOfMovementAcceleration);

        // Counters are updated before the prolonged check, so a trigger in this sample resets
        // timeAfterLastTrigger to 0 after the increment.
        boolean isAdditionalRmssdDecrease = calcIsAdditionalRmssdDecrease(currentSensorData.rmssd, predictedRmssd);

        if (isAdditionalRmssdDecrease) {
            timeAfterAdditionalRmssdDecrease = 0;
        } else if (timeAfterAdditionalRmssdDecrease < Integer.MAX_VALUE) {
            timeAfterAdditionalRmssdDecrease++;
        }

        if (timeAfterLastTrigger < Integer.MAX_VALUE) {
            timeAfterLastTrigger++;
        }

        boolean isProloguedRmssdDrecrease = calcIsProloguedRmssdDrecrease(isAdditionalRmssdDecrease);

        //allgemeien state des algos publish
        if (isProloguedRmssdDrecrease) {
            onProloguedRmssdDrecrease(currentSensorData.rmssd, predictedRmssd);
        }
    }

    /**
     * translate string to enum for speedup
     */
    private void setRegressionMethod() {
        try {
            // Any unknown or null name falls back to LINEAR rather than failing.
            regressionMethod = RegressionMethod.valueOf(regressionMethodString);
        } catch (IllegalArgumentException | NullPointerException iae) {
            regressionMethod = RegressionMethod.LINEAR;
        }
    }

    /**
     * Resets both ring buffers and their write indexes, using the current window parameters as
     * lengths.
     */
    private void initBuffers() {
        movementAccelerationBuffer = new double[movementAccelerationWindowLength];
        for (int j = 0; j < movementAccelerationWindowLength; j++) {
            movementAccelerationBuffer[j] = Double.NaN;
        }

        isAdditionalRmssdDecreaseBuffer = new boolean[prologuedRmssdWindow];
        for (int j = 0; j < prologuedRmssdWindow; j++) {
            isAdditionalRmssdDecreaseBuffer[j] = false;
        }
        movementAccelerationBufferIdx = 0;
        isAdditionalRmssdDecreaseBufferIdx = 0;
    }

    private double calcMaxOfMovementAcceleration(double movementAcceleration) {
        // Writes at the current slot, then wraps the index, so the buffer always holds the latest
        // movementAccelerationWindowLength values.
        movementAccelerationBuffer[movementAccelerationBufferIdx] = movementAcceleration;
        movementAccelerationBufferIdx++;
        if (movementAccelerationBufferIdx >= movementAccelerationBuffer.length) {
            movementAccelerationBufferIdx = 0;
        }

        return maximum(movementAccelerationBuffer);
    }

    private double calcPredictedRmssd(double maxOfMovementAcceleration) {
        double predictedRmssd;
        // Linear example with the defaults: a maximum of 0.4 g gives -50 * 0.4 + 60 = 40 ms.
        if (regressionMethod == RegressionMethod.LINEAR) {
            predictedRmssd = linearRmssdPredictorSlope * maxOfMovementAcceleration + linearRmssdPredictorIntercept;
        } else {
            // With a maximum of 0 and a negative slope this gives negative infinity, which the
            // clamp below turns into 0; a NaN maximum stays NaN.
            predictedRmssd = linearRmssdPredictorIntercept + (linearRmssdPredictorSlope / maxOfMovementAcceleration);
        }
        if (!Double.isNaN(predictedRmssd) && predictedRmssd < 0) {
            predictedRmssd = 0;
        }
        return predictedRmssd;
    }

    private boolean calcIsAdditionalRmssdDecrease(double rmssd, double predictedRmssd) {
        // NaN in either value never counts. With a predicted 40 ms and a 30 ms threshold, only a
        // measured RMSSD below 10 ms counts.
        return !Double.isNaN(rmssd) && !Double.isNaN(predictedRmssd) && rmssd < (predictedRmssd - rmssdDecreaseThreshold);
    }

    private boolean calcIsProloguedRmssdDrecrease(boolean isAdditionalRmssdDecrease) {
        isAdditionalRmssdDecreaseBuffer[isAdditionalRmssdDecreaseBufferIdx] = isAdditionalRmssdDecrease;
        isAdditionalRmssdDecreaseBufferIdx++;
        if (isAdditionalRmssdDecreaseBufferIdx >= isAdditionalRmssdDecreaseBuffer.length) {
            isAdditionalRmssdDecreaseBufferIdx = 0;
        }

        int countTruesInIsAdditionalRmssdDecreaseWindow = 0;
        for (int i = 0; i < isAdditionalRmssdDecreaseBuffer.length; i++) {
            if (isAdditionalRmssdDecreaseBuffer[i]) {
                countTruesInIsAdditionalRmssdDecreaseWindow++;
            }
        }

        // The whole buffer is counted each time, including slots still false from initialization.
        return countTruesInIsAdditionalRmssdDecreaseWindow >= prologuedRmssdThrshold;
    }

    private double maximum(double[] arr) {
        // Math.max returns NaN if either argument is NaN, so a single NaN slot makes the result
        // NaN.
        double result = arr[0];
        for (int i = 1; i < arr.length; i++) {
            result = Math.max(result, arr[i]);
        }
        return result;
    }

    private void onProloguedRmssdDrecrease(double rmssd, double predictedRmssd) {
        // The condition state is reported on every prolonged decrease; the isTrigger flag tells
        // whether it also counts as a trigger.
        boolean isTrigger = timeAfterLastTrigger >= minTimeBetweenTriggers;
        setConditionStateAndTrigger("PRD", "rmssd:" + rmssd + ", predictedRmssd:" + predictedRmssd, isTrigger);

        if (isTrigger) {
            timeAfterLastTrigger = 0;
        }
    }

    /**
     * Fires only when more than minTimeBetweenTriggers samples have passed since the last trigger
     * and at least the set number of samples have passed since the last additional decrease.
     */
    public void randomTrigger() {
        boolean isTrigger = timeAfterLastTrigger > minTimeBetweenTriggers &
                timeAfterAdditionalRmssdDecrease >= minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease;
        if (isTrigger) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            trigger("RND", "time: " + hmFormat.format(cal.getTime()));

            timeAfterLastTrigger = 0;
        }
    }

    @Override
    public void calculate(AlgorithmModel model) {
        // Uses only the first value the synchronized model holds for each characteristic.
        CurrentSensorData currentSensorData = new CurrentSensorData();
        currentSensorData.movementAcceleration = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).get(0).getMovementAcceleration();
        currentSensorData.rmssd = model.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED).get(0).getRmssd();
        processData(currentSensorData);
    }

    @Override
    public void putData(AbstractData data) {
        // Runs once, on the first data point, so study parameters set after construction decide
        // the regression method and the buffer lengths.
        if (regressionMethod == null) {
            setRegressionMethod();
            initBuffers();
        }
        // The synchronizer returns a model only once it can align the needed characteristics
        // within 60 seconds; otherwise the data is only stored.
        AlgorithmModel model = synchronizer.putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if (model != null) {
            calculate(model);
        }
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED, LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
    }

    public enum RegressionMethod {
        LINEAR, INVERSE
    }


}
