/*
 * Decides, one synchronized sample at a time, whether to fire a stress trigger from RMSSD and
 * movement acceleration. putData hands each value to the synchronizer, and calculate reads the
 * first movement, RMSSD and HRV-validity values from each returned model. While active,
 * processTrigger updates the consecutive-value counters and chooses a trigger type.
 * calculateThreshold then always runs, so thresholds learned from full sub-windows are used from
 * the next sample on; when inactive it replaces each threshold with the median of those learned.
 * init must run before any data arrives, because it creates the detector and threshold finder.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

/**
 * Algorithm for the Adaptive RMSSD trigger.
 */

@GenerateMatlabAdapter
public class AdaptiveRmssdAlgorithm extends AbstractAlgorithm {

    /**
     * Null until init creates it; calculateThreshold and processTrigger both classify each
     * movement value with it.
     */
    private ActivityLevelDetector activityLevelDetector;
    private ThresholdFinder thresholdFinder;


    /**
     * Number of values that fill one sub-window before thresholds are computed; the count is of
     * calculateThreshold calls, not clock time.
     */
    @StudyParameter
    private int subWindowSizeMinutes = 100;

    /**
     * timeAfterLastTrigger must be strictly greater than this before a low or high activity
     * trigger can fire.
     */
    @StudyParameter
    private int minimumTimeBetweenTriggersMinutes = 30;  //in minutes

    /**
     * A TIMEOUT trigger fires once timeAfterLastTrigger exceeds this; with the default 150 that is
     * when the counter reaches 151.
     */
    @StudyParameter
    private int maximumTimeWithoutTriggerMinutes = 150;  //in minutes

    @StudyParameter
    private int minConsecutiveRmssdValuesUnderThreshold = 2; //minimum number of consecutive values under threshold necessary to trigger

    /**
     * Used only to build the ThresholdFinder.
     */
    @StudyParameter
    private int rmssdRunningMeanLength = 2;

    /**
     * When false, no high thresholds are learned and rmssdUnderHighThresholdCounter is held at
     * zero, so HIGH_ACTIVITY never fires.
     */
    @StudyParameter
    private boolean enableHighActivityTriggers = true;

    /**
     * Used only to build the ActivityLevelDetector.
     */
    @StudyParameter
    private double physicalActivityCutPoint = 0.05;

    /**
     * Used twice: as the consecutive samples of one activity level that a trigger needs, and as a
     * ThresholdFinder argument.
     */
    @StudyParameter
    private int minimumTimeoutAfterActivity = 5;  //in minutes

    /**
     * Raises each threshold before comparing: with threshold 30 and 20 percent, RMSSD values below
     * 36 count as under threshold.
     */
    @StudyParameter
    private double thresholdTolerancePercent = 20;




    /**
     * NaN until a sub-window yields a threshold; comparisons with NaN are false, so until then
     * only TIMEOUT can fire.
     */
    private double rmssdLowActivityThreshold = Double.NaN;
    private double rmssdHighActivityThreshold = Double.NaN;
    /**
     * Thresholds learned per full sub-window while active; reduced to their median and cleared
     * once the algorithm becomes inactive.
     */
    private final ArrayList<Double> thresholdsLowActivity = new ArrayList<>();
    private final ArrayList<Double> thresholdsHighActivity = new ArrayList<>();
    /**
     * Current sub-window buffers, kept index-aligned: entry i of each list comes from the same
     * sample.
     */
    private final ArrayList<Double> subWinRmssd = new ArrayList<>();
    private ArrayList<ActivityLevelDetector.ActivityLevel> subWinActivityLevel = new ArrayList<>();
    /**
     * Consecutive samples classified as non-HIGH and as HIGH; each resets the other.
     */
    private int lowActivityCounter = 0;
    private int highActivityCounter = 0;
    /**
     * Consecutive valid RMSSD values under the tolerant low and high thresholds.
     */
    private int rmssdUnderThresholdCounter = 0;
    private int rmssdUnderHighThresholdCounter = 0;
    /**
     * Samples since the last trigger; reset on any trigger and on every inactive call.
     */
    private int timeAfterLastTrigger = 0;
    /**
     * Set to 1 by any trigger and back to 0 when a sub-window completes or the algorithm is
     * inactive, so at most one trigger fires per sub-window.
     */
    private int  isOneTriggerPerSubWindow = 0;

    enum TriggerType {
        NONE,
        LOW_ACTIVITY,
        HIGH_ACTIVITY,
        TIMEOUT
    }

    /**
     * Built from the three characteristics returned by necessaryAttributes.
     */
    private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());

    /**
     * Captured at construction and appended to every condition message.
     */
    private final LocalDateTime algorithmInitializationTime = LocalDateTime.now();

    public AdaptiveRmssdAlgorithm(MutableValueInterface mutableValuesMaps) {
        super(mutableValuesMaps);
    }






    /**
     * Fills a sub-window with RMSSD values and activity levels and, once full, learns thresholds
     * from its last part; when inactive, it instead discards the partial window and settles each
     * threshold on the median of those learned.
     */
    private void calculateThreshold(double rmssd, double movementAcceleration){

        if(isActive()) {
           ActivityLevelDetector.ActivityLevel activity = activityLevelDetector.getActivityLevel(movementAcceleration);

            // collect values until the subwindow is full
            if (subWinRmssd.size() < subWindowSizeMinutes) {
                subWinRmssd.add(rmssd);
                subWinActivityLevel.add(activity);
            }
            // The add above stops at the window size, so this branch runs exactly once per filled
            // window.
            if (subWinRmssd.size()==subWindowSizeMinutes) {

                // take the last third of the subwindow (plus one value)
                int from = subWindowSizeMinutes - (int)Math.round(subWindowSizeMinutes/3.0) - 1;
                int to = subWindowSizeMinutes;
                // With 100 values, from = 100 - round(33.33) - 1 = 66, so indices 66 to 99 (34
                // values) are used.
                ArrayList<Double> subWinRmssdThird = new ArrayList<>();
                ArrayList<ActivityLevelDetector.ActivityLevel> subWinActivityThird = new ArrayList<>();
                for (int i = from; i < to; i++){
                    subWinRmssdThird.add(subWinRmssd.get(i));
                    subWinActivityThird.add(subWinActivityLevel.get(i));
                }
                // calculate threshold for low activity - if no threshold can be found, NaN is returned and ignored
                double thresholdLowActivity = thresholdFinder.calcThreshold(subWinRmssdThird, subWinActivityThird, ActivityLevelDetector.ActivityLevel.LOW);
                // A NaN result keeps the previous threshold and adds nothing to the history.
                if (!Double.valueOf(thresholdLowActivity).isNaN()){
                    rmssdLowActivityThreshold = thresholdLowActivity;
                    thresholdsLowActivity.add(thresholdLowActivity);
                }
                // calculate threshold for high activity if selected - if no threshold can be found, NaN is returned and ignored
                if (enableHighActivityTriggers) {
                    double thresholdHighActivity = thresholdFinder.calcThreshold(subWinRmssdThird, subWinActivityThird, ActivityLevelDetector.ActivityLevel.HIGH);
                    if (!Double.valueOf(thresholdHighActivity).isNaN()) {
                        rmssdHighActivityThreshold = thresholdHighActivity;
                        thresholdsHighActivity.add(thresholdHighActivity);
                    }
                }
                // The next sample starts a fresh window and allows one trigger again.
                subWinRmssd.clear();
                subWinActivityLevel.clear();
                isOneTriggerPerSubWindow = 0;
            }
        } else {
            //if algorithm is not active, reset calculation for threshold
            subWinRmssd.clear();
            subWinActivityLevel.clear();
            // After reactivation, a low or high trigger therefore needs more than
            // minimumTimeBetweenTriggersMinutes samples first.
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 0;
            // if thresholdsLowActivity is not empty: set rmssdLowActivityThreshold as median of the thresholdsLowActivities
            // and also for high activity if enabled
            if (!thresholdsLowActivity.isEmpty()){
                // Sorts in place for the median: [20, 24, 30, 40] gives (30 + 24) / 2 = 27, and
                // [20, 24, 30] gives 24.
                Collections.sort(thresholdsLowActivity);
                double rmssdLowActivityThresholdMedian;
                if (thresholdsLowActivity.size() % 2 == 0) {
                    rmssdLowActivityThresholdMedian = (thresholdsLowActivity.get(thresholdsLowActivity.size()/2) + thresholdsLowActivity.get(thresholdsLowActivity.size()/2 - 1))/2;
                } else {
                    rmssdLowActivityThresholdMedian = thresholdsLowActivity.get(thresholdsLowActivity.size()/2);
                }
                // Runs only when the low history is non-empty; the clear below empties the high
                // history as well.
                if (enableHighActivityTriggers && !thresholdsHighActivity.isEmpty()) {
                    Collections.sort(thresholdsHighActivity);
                    double rmssdHighActivityThresholdMedian;
                    if (thresholdsHighActivity.size() % 2 == 0) {
                        rmssdHighActivityThresholdMedian = (thresholdsHighActivity.get(thresholdsHighActivity.size() / 2) + thresholdsHighActivity.get(thresholdsHighActivity.size() / 2 - 1)) / 2;
                    } else {
                        rmssdHighActivityThresholdMedian = thresholdsHighActivity.get(thresholdsHighActivity.size() / 2);
                    }
                    rmssdHighActivityThreshold = rmssdHighActivityThresholdMedian;
                }
                rmssdLowActivityThreshold = rmssdLowActivityThresholdMedian;
                // With both lists empty, later inactive calls leave the thresholds unchanged until
                // new windows are learned.
                thresholdsLowActivity.clear();
                thresholdsHighActivity.clear();
            }
        }
    }




    @Override
    public void calculate(IAlgorithmModel model) {

        /**parse current data **/
        List<MovementAccelerationData> movementAccelerationDataList = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
        // Uses only the first value of each list from the model.
        double movementAcceleration = movementAccelerationDataList.get(0).getMovementAcceleration();

        List<RmssdData> rmssdDataList = model.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED);
        double rmssd = rmssdDataList.get(0).getRmssd();

        List<HrvIsValidData> hrvIsValidDataList = model.getValuesForCharacteristic(LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
        boolean hrvIsValid = hrvIsValidDataList.get(0).getHrvIsValid();

        // Freshness gates only whether a trigger is reported; processTrigger still updates
        // counters and resets timeAfterLastTrigger when it picks a type.
        boolean isDataFresh = isDataFresh(model, LanterenCharacteristics.RMSSD_BUFFERED);

        // NaN RMSSD never counts as under a threshold and blocks every trigger type.
        if(hrvIsValid == false) rmssd = Double.NaN;

        if(isActive()) {

            TriggerType triggerType = processTrigger(movementAcceleration, rmssd);
            boolean triggered = triggerType != TriggerType.NONE && isDataFresh;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("rmssd:")
                    .append(rmssd)
                    .append(", triggerType: ")
                    .append(triggerType);
            // NONE and TIMEOUT add no threshold to the message.
            switch (triggerType) {
                case LOW_ACTIVITY:
                    stringBuilder.append(", lowThreshold: ")
                            .append(rmssdLowActivityThreshold);
                    break;
                case HIGH_ACTIVITY:
                    stringBuilder.append(", highThreshold: ")
                            .append(rmssdHighActivityThreshold);
                    break;
            }
            stringBuilder
                    .append(", algorithmInitTime: ")
                    .append(algorithmInitializationTime.toString());

            setConditionStateAndTrigger("AdaptiveRmssdTrigger", stringBuilder.toString(), triggered);
        }

        // Runs after trigger evaluation, so the current value is judged against thresholds learned
        // before it.
        calculateThreshold(rmssd, movementAcceleration); // to be always done even when the algorithm is not active
    }


    @Override
    public ISynchronizer getSynchronizer() {
        return simpleSynchronizer;
    }

    @Override
    public void init() {
        // Creates the detector and finder from the current parameter values; both are null before
        // this call.
        super.init();
        activityLevelDetector = new ActivityLevelDetector(physicalActivityCutPoint);
        thresholdFinder = new ThresholdFinder(minimumTimeoutAfterActivity, rmssdRunningMeanLength);

    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute,? extends AbstractData>> necessaryAttributes() {
        // The synchronizer is built from this set, so these are the characteristics each model
        // carries.
        return getUnmodifiableSet(
                LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED,
                LanterenCharacteristics.RMSSD_BUFFERED,
                LanterenCharacteristics.HRV_IS_VALID_BUFFERED
        );
    }

    /**
     * Updates the activity and threshold counters and decides which trigger, if any, fires.
     *
     * @return the fired trigger type, NONE if no trigger fired
     */

    public TriggerType processTrigger (double movementAcceleration, double rmssd){

        // Checks run in order low, high, timeout; each sets isOneTriggerPerSubWindow to 1, which
        // blocks the later checks, so at most one type is returned per call.
        TriggerType triggerType = TriggerType.NONE;
        // determines the current activity level of the person
        ActivityLevelDetector.ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(movementAcceleration);

        //update counts of consecutive low and high activities
        if (activityLevel != ActivityLevelDetector.ActivityLevel.HIGH) {
            lowActivityCounter += 1;
            highActivityCounter = 0;
        } else { //high
            lowActivityCounter = 0;
            highActivityCounter += 1;
        }

        //update consecutive counter for values under low threshold
        if (rmssd < (rmssdLowActivityThreshold + (thresholdTolerancePercent/100.0) * rmssdLowActivityThreshold) && !Double.isNaN(rmssd)){
            rmssdUnderThresholdCounter += 1;
        } else {
            rmssdUnderThresholdCounter = 0;
        }

        //update consecutive counter for values under high threshold if enabled
        if (enableHighActivityTriggers) {
            if (rmssd < (rmssdHighActivityThreshold + (thresholdTolerancePercent/100.0) * rmssdHighActivityThreshold) && !Double.isNaN(rmssd)){
                rmssdUnderHighThresholdCounter += 1;
            } else {
                rmssdUnderHighThresholdCounter = 0;
            }
        } else {
            rmssdUnderHighThresholdCounter = 0;
        }

        //Check triggering condition: enough values under low threshold and low activity
        if ( (rmssdUnderThresholdCounter >= minConsecutiveRmssdValuesUnderThreshold) && (lowActivityCounter >= minimumTimeoutAfterActivity) && timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes && !Double.isNaN(rmssd) && isOneTriggerPerSubWindow == 0) {
            triggerType = TriggerType.LOW_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;

        }
        //Check triggering condition: enough values under high threshold and high activity
        if ( (enableHighActivityTriggers == true) && (rmssdUnderHighThresholdCounter >= minConsecutiveRmssdValuesUnderThreshold) && (highActivityCounter >= minimumTimeoutAfterActivity) && timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes && !Double.isNaN(rmssd) && isOneTriggerPerSubWindow == 0){
            triggerType = TriggerType.HIGH_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }
        //Check triggering condition maximum allowed time exceeded since last trigger
        if (timeAfterLastTrigger > maximumTimeWithoutTriggerMinutes && !Double.isNaN(rmssd) && isOneTriggerPerSubWindow == 0) {
            triggerType = TriggerType.TIMEOUT;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }
        // Incremented after the checks, so a sample that triggers leaves the counter at 1.
        timeAfterLastTrigger += 1;

        return triggerType;
    }




    @Override
    public void putData(AbstractData data) {
        // A model arrives only when the synchronizer returns one for a 60-second duration; on
        // null, nothing is calculated.
        IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if(model != null){
            calculate(model);
        }
    }


}
