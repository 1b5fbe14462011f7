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

import java.util.Date;
import java.util.Set;

import org.joda.time.Duration;

public class ActivityInactivityAlgorithm extends AbstractAlgorithm {

    /**
     * Definition of API constants
     */
    public enum ActivityTriggerType {
        /**
         * These codes match the numbers ActivityInactivityMatlabAdapter writes per sample: 0 none,
         * 1 active, 2 inactive, 3 timeout.
         */
        NONE(0), ACTIVE(1), INACTIVE(2), TIMEOUT(3);

        private final int value;

        ActivityTriggerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Activity aggregation length:
     * 
     * All activity components are aggregated with a moving average over n previous time steps. Since
     * the data sets in @see putData are expected to have a resolution of 1 minute, this parameter
     * will set the length in minutes.
     * 
     * A longer length will lead to a better activity estimation in terms of larger low activity
     * intervals but also result in a slower adaptation of the activity thresholds. Initial
     * value is 10 minutes.
     */
    @StudyParameter
    private int activityAggregationLength = 10;

    /**
     * Initial activity threshold:
     * 
     * The initial activity level for the activity threshold on how large the activity level has to
     * be so the activity trigger is triggered and the phone changes to the active state. This value
     * will automatically be adapted if the activity levels of the participant are differing from
     * it. The sensed activity level does not have a specific unit but a measurement of 0.1 means
     * approx. the acceleration value of 0.1g when the moving average for the movement acceleration
     * over the last minute is calculated.
     */
    @StudyParameter
    private double activityThresholdStart = 0.20;

    /**
     * Initial inactivity threshold:
     * 
     * The initial activity level for the inactivity threshold on how large the activity level has
     * to be so the inactivity trigger is triggered and the phone changes to the inactive state.
     * This value will automatically be adapted to the activity adaption. The default is set to
     * 0.01 for now.
     */
    @StudyParameter
    private double inactivityThresholdStart = 0.01;

    /**
     * Trigger timeout:
     * 
     * Maximum number of data sets after which the timeout trigger is emitted to transition back to
     * the active state if the participant is always in the inactive state.
     */
    @StudyParameter
    private int triggerTimeout = 100;

    /**
     * Time between activity triggers:
     * 
     * Minimum number of time steps between two triggers if the activity level is still below or
     * above the transition boundary after the last trigger. This makes sure that not too many
     * triggers are created.
     */
    @StudyParameter
    private int timeBetweenTriggers = 40;

    /**
     * Threshold change in percent:
     * 
     * If the activity or inactivity threshold is transitioned, in if the activity threshold is too
     * low or too high, the threshold is changed in terms of this percentages value. For example, if
     * this value is set to 5, the new activity threshold will be 1.05*oldActivityThreshold.
     */
    @StudyParameter
    private double thresholdChange = 5.0;

    /** Upper activity inactivity ratio limit: */
    @StudyParameter
    private double upperActivityInactivityRatioLimit = 2.05;

    /** Lower activity inactivity ratio limit: */
    @StudyParameter
    private double lowerActivityInactivityRatioLimit = 0.95;

    /**
     * Minimum triggers for ratio adaption:
     * 
     * Minimum number of triggers that have to occur before the activity or inactivity threshold
     * is adapted.
     */
    @StudyParameter
    private int minimalTriggersForRatioAdaption = 6;

    /*****************************************************************************************************/

    /** Activity and Inactivity thresholds */
    private double activityThreshold;
    /**
     * Both thresholds are reset from their start values in init and are then scaled in place by
     * the ratio adaption.
     */
    private double inactivityThreshold;

    /** Buffer that can contain all movement acceleration values */
    private double[] movementAccelerationBuffer; // Attention: don't forget to reinitialize after
                                                 // change of activityAggregationLength
    // Buffer index (initialized with 0)
    private int movementAccelerationBufferIdx = 0;

    /** Used to count the number if activity, inactivity, or timeout triggers */
    private int triggerCountActive = 1;
    /**
     * Counters start at 1, so the active/inactive ratio never divides by zero. Their sum starts at
     * 3, so with the default minimum of 6 the thresholds adapt from the fourth trigger on. init
     * does not reset them.
     */
    private int triggerCountInactive = 1;
    private int triggerCountTimeout = 1;

    /** Used to calculate the amount of time steps between two trigger types */
    private int timeAfterLastTrigger;

    /**
     * Constructor, also setting the MutableValueInterface through
     * 
     * @see AbstractAlgorithm
     * @param mutableValueInterface to be set if log output is needed
     */
    public ActivityInactivityAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }

    /**
     * The init function should be called before using the algorithm and set all values to their
     * start values before processing the data is started.
     */
    @Override
    public void init() {
        // Set up synchronizer - necessary to keep alignment of all necessary attributes
        super.synchronizer = new SimpleSynchronizer(necessaryAttributes());

        // Initialize variables
        this.timeAfterLastTrigger = timeBetweenTriggers;
        // Starting at timeBetweenTriggers lets the first data set pass the gap check already,
        // since 40 becomes 41 and 41 > 40.
        this.activityThreshold = activityThresholdStart;
        this.inactivityThreshold = inactivityThresholdStart;

        // Initialize movement acceleration buffer with NaN
        this.movementAccelerationBuffer = new double[activityAggregationLength];
        this.movementAccelerationBufferIdx = 0;

        // activityAggregationLength must be at least 1, or the first buffer write goes out of
        // bounds. The NaN fill keeps the mean NaN until the buffer is full, so with the default 10
        // no ACTIVE or INACTIVE can occur on the first 9 data sets.
        for (int i = 0; i < activityAggregationLength; i++) {
            this.movementAccelerationBuffer[i] = Double.NaN;
        }
    }

    /**
     * Processes a new data point, emits an activity, inactivity or timeout trigger if needed and
     * adapts the thresholds.
     * 
     * @param currentData The current data points needed to calculate the new data set.
     */
    private void processData(CurrentSensorData currentData) {
        ActivityTriggerType triggerType = ActivityTriggerType.NONE;

        // Calculate moving average of sensed movement acceleration
        double activity = calcMeanOfMovementAcceleration(currentData.movementAcceleration);

        // => only trigger active/inactive if timeBetweenTriggers time steps have passed after the
        // last trigger
        timeAfterLastTrigger++;

        if (isActive) {
            // If only TIMEOUT after XX data sets (=timeBetweenTriggers) are over (but not longer
            // than triggerTimeOut ) then check if low or high activity transition is detected.
            // Otherwise don't do anything.
            if (timeAfterLastTrigger > timeBetweenTriggers) {

                // With the defaults, steps 41 to 99 after the last trigger may give ACTIVE or
                // INACTIVE. From step 100 on, TIMEOUT fires whatever the activity, even NaN. If
                // triggerTimeout <= timeBetweenTriggers + 1, only TIMEOUT can occur.
                if (timeAfterLastTrigger < triggerTimeout) {

                    if (!Double.isNaN(activity)) {

                        if (activity > activityThreshold) {
                            triggerType = ActivityTriggerType.ACTIVE;
                            triggerCountActive++;

                            mutableValueInterface.setMutableValue("activity_inactivity", "active");
                        }

                        // This is tested after the active check. If the thresholds have crossed
                        // and both tests hold, INACTIVE wins, and both counters are still
                        // incremented.
                        if (activity < inactivityThreshold) {
                            triggerType = ActivityTriggerType.INACTIVE;
                            triggerCountInactive++;

                            mutableValueInterface.setMutableValue("activity_inactivity", "inactive");
                        }
                    }
                } else {
                    triggerType = ActivityTriggerType.TIMEOUT;
                    triggerCountTimeout++;

                    mutableValueInterface.setMutableValue("activity_inactivity", "timeout");
                }
            }
        } else {
            // While inactive the counter is held at the gap, so the first active data set is
            // immediately eligible again.
            this.timeAfterLastTrigger = timeBetweenTriggers;
        }

        // Set new condition state
        Boolean triggerConditionState = true;
        if (triggerType == ActivityTriggerType.NONE) {
            triggerConditionState = false;
        }

        if (!triggerConditionState) {
            mutableValueInterface.setMutableValue("activity_inactivity", "none");
        }

        // Called on every data set. The state is true only in the step where a trigger type was
        // chosen.
        setConditionStateAndTrigger("ACT_" + triggerType.toString(), "act:" + activity, triggerConditionState);

        // Recalibrate activity thresholds if we registred a trigger
        if (triggerConditionState == true) {
            // => if trigger was received in this round restart the interval time counting
            this.timeAfterLastTrigger = 0;

            // => adjust thresholds if minimal number of triggers is reached
            if (this.triggerCountActive + this.triggerCountInactive + this.triggerCountTimeout > minimalTriggersForRatioAdaption) {

                // calculate ratio of activity trigger count and inactivity trigger count
                double ratioAX = ((double)this.triggerCountActive) / ((double)this.triggerCountInactive);

                // if (ratio activity vs. inactivity triggers > threshold) => INCREASE everything
                if (ratioAX > upperActivityInactivityRatioLimit) {
                    // With default values, 0.20 becomes 0.21 and 0.01 becomes 0.0105.
                    this.activityThreshold = this.activityThreshold * (100 + thresholdChange) / 100;
                    this.inactivityThreshold = this.inactivityThreshold * (100 + thresholdChange) / 100;
                }

                // if (ratio activity vs. inactivity triggers < threshold) => DECREASE everything
                if (ratioAX < lowerActivityInactivityRatioLimit) {
                    // With default values, 0.20 becomes 0.19 and 0.01 becomes 0.0095. Because the
                    // upper limit is above the lower limit, at most one of the two ratio branches
                    // runs.
                    this.activityThreshold = this.activityThreshold * (100 - thresholdChange) / 100;
                    this.inactivityThreshold = this.inactivityThreshold * (100 - thresholdChange) / 100;
                }

                // if timeout found => DECREASE activity threshold and increase inactivity threshold
                if ((triggerType == ActivityTriggerType.TIMEOUT) && (!Double.isNaN(activity))) {
                    // This can stack on a ratio change in the same step. The ratio uses only the
                    // active and inactive counts; timeouts count only toward the minimum.
                    this.activityThreshold = this.activityThreshold * (100 - thresholdChange) / 100;
                    this.inactivityThreshold = this.inactivityThreshold * (100 + thresholdChange) / 100;
                }
            }
        }
    }

    /**
     * Calulate average moving movement acceleration.
     * 
     * @param movementAcceleration The current enclmo movement acceleration value
     * @return The current moving average of the movement acceleration
     */
    private double calcMeanOfMovementAcceleration(double movementAcceleration) {
        // Store collected enclmo value in buffer at position idx
        movementAccelerationBuffer[movementAccelerationBufferIdx] = movementAcceleration;

        // increment the index of the movementAccelerationBuffer idx by 1
        movementAccelerationBufferIdx++;

        // index-value should stay between 0 and movementAccelerationBuffer.length
        // If idx is larger, reset it.
        if (movementAccelerationBufferIdx >= movementAccelerationBuffer.length) {
            // Ring buffer: the oldest value is overwritten, so the mean covers the last
            // activityAggregationLength data sets.
            movementAccelerationBufferIdx = 0;
        }

        return mean(movementAccelerationBuffer);
    }

    /**
     * Calculate the mean of an array of doubles.
     * 
     * @param p array for which the mean is calculated
     * @return The mean of the array
     */
    private double mean(double[] p) {
        double sum = 0; // sum of all the elements
        for ( int i = 0; i < p.length; i++) {
            sum += p[i];
        }
        // Any NaN element makes the result NaN, and an empty array gives 0/0, which is NaN.
        return sum / p.length;
    }
    
    /*****************************************************************************************************/
    /******************************************* GETTER/SETTER *******************************************/
    /*****************************************************************************************************/
    
    public double getInactivityThreshold() {
        return this.inactivityThreshold;
    }

    public double getActivityThreshold() {
        return this.activityThreshold;
    }

    @Override
    public void calculate(AlgorithmModel algorithmModel) {

        CurrentSensorData data = new CurrentSensorData();
        
        // Only the first value is read. The cast relies on necessaryAttributes listing just
        // MOVEMENT_ACCELERATION_BUFFERED.
        MovementAccelerationData movementAccelerationData = algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).get(0);
        data.date = new Date(movementAccelerationData.getSampleTime());
        data.movementAcceleration = movementAccelerationData.getMovementAcceleration();
        
        processData(data);
    }

    @Override
    public void putData(AbstractData attribute) {
	// Data is aligned in 60 s steps, matching the one-minute resolution the study parameters
	// assume. calculate runs only when a model comes back.
	AlgorithmModel algoModel = super.synchronizer.putAttributeAndSynchronize(attribute, Duration.standardSeconds(60));
	if(algoModel != null) {
	    calculate(algoModel);
	}
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
    }
}
