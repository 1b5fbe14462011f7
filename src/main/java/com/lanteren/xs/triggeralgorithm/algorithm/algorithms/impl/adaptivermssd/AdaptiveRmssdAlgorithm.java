package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd.ActivityLevelDetector.ActivityLevel;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.joda.time.Duration;

public class AdaptiveRmssdAlgorithm extends AbstractAlgorithm {

    //Parameter settings
    @StudyParameter
    int subWindowSizeMinutes = 100;
    @StudyParameter
    int minimumTimeBetweenTriggersMinutes = 30;
    @StudyParameter
    int maximumTimeWithoutTriggerMinutes = 150;
    @StudyParameter
    int minConsecutiveRmssdValuesUnderThreshold = 2;
    @StudyParameter
    int rmssdRunningMeanLength = 2;
    @StudyParameter
    boolean enableHighActivityTriggers = true;
    @StudyParameter
    double physicalActivityCutPoint = 0.05;
    @StudyParameter
    int minimumTimeoutAfterActivity = 5;
    @StudyParameter
    double thresholdTolerancePercent = 20;

    //Thresholds for HIGH/LOW activity levels
    double rmssdLowActivityThreshold = Double.NaN;
    /**
     * Both thresholds start as NaN. Any comparison with NaN is false, so only TIMEOUT triggers can
     * fire until a first threshold has been found.
     */
    double rmssdHighActivityThreshold = Double.NaN;
    ArrayList<Double> thresholdsLowActivity = new ArrayList<>();
    ArrayList<Double> thresholdsHighActivity = new ArrayList<>();

    //Arrays of rmssd and activity level values in the current subwindow
    ArrayList<Double> subWinRmssd = new ArrayList<>();
    ArrayList<ActivityLevel> subWinActivityLevel = new ArrayList<>();

    //Activity Level counters
    int lowActivityCounter = 0;
    int highActivityCounter = 0;

    //Counter of how many RMSSD values in a row below the threshold
    int rmssdUnderThresholdCounter = 0;

    //Counter of how many RMSSD values in a row below the high activity threshold
    int rmssdUnderHighThresholdCounter = 0;

    //Counter of how long (in 60--second steps) it has been since the last trigger
    int timeAfterLastTrigger = 0;

    //Indicator if there has been a trigger in the current subwindow. Set to one after a trigger has been emitted
    //and set to zero at the beginning of each subwindow. Used to allow for at most one trigger per subwindow
    int isOneTriggerPerSubWindow = 0;

    private ActivityLevelDetector activityLevelDetector;
    private ThresholdFinder thresholdFinder;

    public AdaptiveRmssdAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }

    /**
     * This method processes the given data and sends it to the trigger mechanism
     * @param currentSensorData Sensor data of the current timepoint
     * @param isRmssdDataFresh Fresh or recycled data
     */
    private void processData(CurrentSensorData currentSensorData, boolean isRmssdDataFresh) {
        // An invalid HRV flag turns rmssd into NaN. That NaN blocks every trigger type and also
        // flows into the subwindow, where ThresholdFinder skips NaN running means.
        if (!currentSensorData.hrvIsValid) {
            currentSensorData.rmssd = Double.NaN;
        }
        if (isActive) {
            // processTrigger runs before calculateThreshold. The current point is therefore judged
            // only against thresholds from earlier subwindows.
            TriggerType triggerType = processTrigger(currentSensorData);
            // Counters and trigger bookkeeping inside processTrigger update whether or not the
            // data is fresh. Only the reported trigger flag depends on freshness.
            setConditionStateAndTrigger("AdaptiveRmssdTrigger",
                    "rmssd:" + currentSensorData.rmssd + " " + triggerType.toString(), triggerType != TriggerType.NONE && isRmssdDataFresh);
        }
        //Calculate Threshold with every currentSensorData
        calculateThreshold(currentSensorData);

    }

    /**
     * This method is called for every synchronized data point and calculates the threshold of the current subwindow
     * @param currentSensorData Containing the current timepoint of data
     */
    private void calculateThreshold(CurrentSensorData currentSensorData){

        //If subwindow is currently active, calculate rmssd threshold
        if(isActive) {
            //Determine the activity level LOW/HIGH
            ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(currentSensorData.movementAcceleration);

            //If the size of the current subwindow is smaller than the set value, add the current values to the arrays
            if (subWinRmssd.size() < subWindowSizeMinutes) {
                // Points arrive one per minute, so subWindowSizeMinutes is also the number of
                // points per subwindow.
                subWinRmssd.add(currentSensorData.rmssd);
                subWinActivityLevel.add(activityLevel);
            }

            //If the arrays are full with the current values of the current subwindow, start calculating threshold values
            if (subWinRmssd.size() == subWindowSizeMinutes) {
                ArrayList<Double> rmssdValuesInLastThird = new ArrayList<>();
                ArrayList<ActivityLevel> activityLevelInLastThird = new ArrayList<>();
                //Take the last third of the values in the arrays (+1)
                for (int t = subWindowSizeMinutes - (int) Math.round((double) subWindowSizeMinutes / 3) - 1;
                     t < subWindowSizeMinutes; t++) {
                    rmssdValuesInLastThird.add(subWinRmssd.get(t));
                    activityLevelInLastThird.add(subWinActivityLevel.get(t));
                }
                //If the calculated threshold is not NaN, add it and update the rmssd threshold
                //Analogously for the low and high activity level respectively
                double tmpThreshold = thresholdFinder.calcThreshold(rmssdValuesInLastThird, activityLevelInLastThird, ActivityLevel.LOW);
                // A NaN result leaves the previous threshold in place.
                if (!Double.valueOf(tmpThreshold).isNaN()) {
                    rmssdLowActivityThreshold = tmpThreshold;
                    thresholdsLowActivity.add(tmpThreshold);
                }
                if (enableHighActivityTriggers) {
                    tmpThreshold = thresholdFinder.calcThreshold(rmssdValuesInLastThird, activityLevelInLastThird, ActivityLevel.HIGH);
                    if (!Double.valueOf(tmpThreshold).isNaN()) {
                        rmssdHighActivityThreshold = tmpThreshold;
                        thresholdsHighActivity.add(tmpThreshold);
                    }
                }
                //Clear the rmssd and activity level arrays to get ready for the next subwindow
                subWinRmssd.clear();
                subWinActivityLevel.clear();
                //Set isOneTriggerPerSubWindow to zero for the next subwindow
                isOneTriggerPerSubWindow = 0;
            }
        }
        else {
            //If subwindow is set to not active, then calculate the median of each threshold list and update it
            //Reset the subwindow arrays, the timeAfterLastTrigger and isOneTriggerPerSubWindow
            subWinRmssd.clear();
            subWinActivityLevel.clear();
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 0;
            if (!thresholdsLowActivity.isEmpty()) {
                Collections.sort(thresholdsLowActivity);
                //Median
                double lowThreshold;
                // Even count: mean of the two middle values, e.g. sorted [1, 2, 3, 4] gives (3 +
                // 2) / 2 = 2.5. Odd count: the middle value.
                if (thresholdsLowActivity.size() % 2 == 0) {
                    lowThreshold = (thresholdsLowActivity.get(thresholdsLowActivity.size() / 2) +
                            thresholdsLowActivity.get(thresholdsLowActivity.size() / 2 - 1)) / 2;
                } else {
                    lowThreshold = thresholdsLowActivity.get(thresholdsLowActivity.size() / 2);
                }
                double highThreshold;
                // This block is nested inside the low-list check, so the high median is applied
                // only when the low list is non-empty as well.
                if (enableHighActivityTriggers && !thresholdsHighActivity.isEmpty()) {
                    Collections.sort(thresholdsHighActivity);
                    //Median
                    if (thresholdsHighActivity.size() % 2 == 0) {
                        highThreshold = (thresholdsHighActivity.get(thresholdsHighActivity.size() / 2) +
                                thresholdsHighActivity.get(thresholdsHighActivity.size() / 2 - 1)) / 2;
                    } else {
                        highThreshold = thresholdsHighActivity.get(thresholdsHighActivity.size() / 2);
                    }
                    rmssdHighActivityThreshold = highThreshold;
                }
                rmssdLowActivityThreshold = lowThreshold;
                //Reset the arrays in order to start the threshold update for the next window
                thresholdsLowActivity.clear();
                thresholdsHighActivity.clear();
            }
        }

    }

    /**
     * Extracts the values out of the given AlgorithmModel and sends them to the processData method.
     * @param algorithmModel Synchronized model holding the buffered sensor values
     */
    @Override
    public void calculate(AlgorithmModel algorithmModel) {
        // Only the first buffered value of each characteristic is used. get(0) throws if a list is
        // empty.
        CurrentSensorData currentSensorData = new CurrentSensorData();
        currentSensorData.movementAcceleration = algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).get(0).getMovementAcceleration();
        currentSensorData.rmssd = algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED).get(0).getRmssd();
        currentSensorData.hrvIsValid = algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.HRV_IS_VALID_BUFFERED).get(0).getHrvIsValid();
        processData(currentSensorData, isDataFresh(algorithmModel, LanterenCharacteristics.RMSSD_BUFFERED));
    }

    @Override
    public void init() {
        // init must run before putData. The detector and finder copy the study parameters here, so
        // later parameter changes do not reach them.
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
        activityLevelDetector = new ActivityLevelDetector(physicalActivityCutPoint);
        thresholdFinder = new ThresholdFinder(minimumTimeoutAfterActivity, rmssdRunningMeanLength);
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED, LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
    }

    /**
     * This method checks whether the current data point is below the threshold
     * If a trigger is released then return the type of the trigger
     * The following conditions must be met for a trigger:
     * - rmssd below threshold for minConsecutiveRmssdValuesUnderThreshold minutes
     * - at least minimumTimeoutAfterActivity consecutive minutes with the matching activity level
     * - more than minimumTimeBetweenTriggersMinutes minutes since the last trigger
     * @param currentSensorData Holds the rmssd value and the movementAcceleration
     * @return The type of the detected trigger or none if no trigger was detected
     */
    public TriggerType processTrigger(CurrentSensorData currentSensorData) {

        TriggerType triggerType = TriggerType.NONE;

        //Get the current activity level and count how many values in a row are below/above the cut point
        ActivityLevel currentActivityLevel = activityLevelDetector.getActivityLevel(currentSensorData.movementAcceleration);
        //Reset the highActivityCounter and increment the lowActivityCounter by one, if the currentActivityLevel is LOW
        if (currentActivityLevel != ActivityLevel.HIGH) {
            lowActivityCounter++;
            highActivityCounter = 0;
        } else {
            //Reset the lowActivityCounter and increment the highActivityCounter by one, if the currentActivityLevel is HIGH
            lowActivityCounter = 0;
            highActivityCounter++;
        }

        //Increment the rmssdUnderThresholdCounter, if the current rmssd value is below the threshold and counts how many consecutive values are below the threshold
        //Reset the counter, if not any more
        if (currentSensorData.rmssd < rmssdLowActivityThreshold + (thresholdTolerancePercent / 100) * rmssdLowActivityThreshold && !Double.isNaN(currentSensorData.rmssd)) {
            rmssdUnderThresholdCounter++;
        } else {
            rmssdUnderThresholdCounter = 0;
        }

        //If enableHighActivityTriggers is set, increment the rmssdUnderHighThresholdCounter, if the current rmssd value is below the threshold and counts
        //how many consecutive values are below the threshold. Else reset the counter.
        if (enableHighActivityTriggers) {
            if (currentSensorData.rmssd < rmssdHighActivityThreshold + (thresholdTolerancePercent / 100) * rmssdHighActivityThreshold && !Double.isNaN(currentSensorData.rmssd)) {
                rmssdUnderHighThresholdCounter++;
            } else {
                rmssdUnderHighThresholdCounter = 0;
            }
        } else {
            // With high-activity triggers disabled the counter stays at zero, so the HIGH_ACTIVITY
            // branch can never fire.
            rmssdUnderHighThresholdCounter = 0;
        }

        /**
         * Check every condition needed for a trigger:
         * - rmssdUnderThresholdCounter(HIGH/LOW) has to be larger or equal to the set parameter minConsecutiveRmssdValuesUnderThreshold (number of consecutive rmssd values below threshold)
         * - LOW/HIGH activity counter has to be larger or equal to the set parameter minimumTimeoutAfterActivity (number of consecutive minutes with the matching activity level)
         * - timeAfterLastTrigger has to be larger than the set parameter minimumTimeBetweenTriggersMinutes, the rmssd value must not be NaN
         *   and at most one trigger is allowed per subwindow
         */

        //If conditions are fulfilled set triggerType to LOW_ACTIVITY
        if (rmssdUnderThresholdCounter >= minConsecutiveRmssdValuesUnderThreshold &&
                lowActivityCounter >= minimumTimeoutAfterActivity &&
                timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes &&
                !currentSensorData.rmssd.isNaN() &&
                isOneTriggerPerSubWindow == 0) {
            triggerType = TriggerType.LOW_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }
        //If conditions are fulfilled set triggerType to HIGH_ACTIVITY
        if (enableHighActivityTriggers &&
                rmssdUnderHighThresholdCounter >= minConsecutiveRmssdValuesUnderThreshold &&
                highActivityCounter >= minimumTimeoutAfterActivity &&
                timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes &&
                !currentSensorData.rmssd.isNaN() &&
                isOneTriggerPerSubWindow == 0) {
            // Checked after LOW. Both cannot fire on the same point, because LOW sets
            // isOneTriggerPerSubWindow and the activity counters are mutually exclusive.
            triggerType = TriggerType.HIGH_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }

        //Timeout mechanism if timeAfterLastTrigger(minutes) is larger than the set parameter maximumTimeWithoutTriggerMinutes (trigger must be fired in this time frame)
        if (timeAfterLastTrigger > maximumTimeWithoutTriggerMinutes && !currentSensorData.rmssd.isNaN() && isOneTriggerPerSubWindow == 0) {
            triggerType = TriggerType.TIMEOUT;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }
        // Incremented after the checks, so a point that triggered leaves the counter at 1.
        timeAfterLastTrigger++;

        return triggerType;

    }

    /**
     * Put single data into algorithm and if a new trigger situation has occurred call the {@link #calculate(AlgorithmModel)} method.
     * @param abstractData Data which is put into a sublist inside the algorithm model
     */
    @Override
    public void putData(AbstractData abstractData) {
        // Incoming attributes are grouped into 60-second steps. A model is returned only once the
        // synchronizer has a complete set.
        AlgorithmModel synchronizeModel = synchronizer.putAttributeAndSynchronize(abstractData, Duration.standardSeconds(60));
        if (synchronizeModel != null) {
            calculate(synchronizeModel);
        }
    }

    /**
     * This enum contains the subtypes of the triggers
     */
    enum TriggerType {
        /**
         * NONE means no trigger. The others name the condition that fired.
         */
        NONE,
        LOW_ACTIVITY,
        HIGH_ACTIVITY,
        TIMEOUT
    }

}
