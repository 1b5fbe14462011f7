package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd;

import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd.ActivityLevelDetector.ActivityLevel;

import java.util.ArrayList;

public class ThresholdFinder {

    int minimumTimeoutAfterActivity;
    int rmssdRunningMeanLength;
    AdaptiveRmssdAlgorithm adaptiveRmssdAlgorithm;
    int activeCounter = 0;

    public ThresholdFinder(int minimumTimeoutAfterActivity, int rmssdRunningMeanLength) {
        this.minimumTimeoutAfterActivity = minimumTimeoutAfterActivity;
        this.rmssdRunningMeanLength = rmssdRunningMeanLength;
    }

    /**
     * This method calculates the lowest(!) running mean of the given rmssdValues among those whose activity level
     * matched activityLevelSearch for at least minimumTimeoutAfterActivity running means in a row
     * @param rmssdValues The rmssd values
     * @param activityLevel The activity level belonging to each rmssd value
     * @param activityLevelSearch The activity level to calculate the threshold for
     * @return The threshold or NaN if no running mean qualifies
     */
    public double calcThreshold(ArrayList<Double> rmssdValues, ArrayList<ActivityLevel> activityLevel, ActivityLevel activityLevelSearch) {

        ArrayList<Double> runningMeans = new ArrayList<>();
        ArrayList<ActivityLevel> activityLevelOfRunningMeans = new ArrayList<>();

        //Calculate the running mean values of the rmssdValues depending on rmssdRunningMeanLength and add it to the runningMeans list
        //Add also the activityLevel to the activityLevelOfRunningMeans list - For each subWindow size - rmssdRunningMeanLength + 1 entry in rmssdValues
        for (int i = 0; i <= rmssdValues.size() - rmssdRunningMeanLength; i++) {
            double tmpRunningMean = 0;
            for (int j = 0; j < rmssdRunningMeanLength; j++) {
                tmpRunningMean += rmssdValues.get(i + j);
            }
            runningMeans.add(tmpRunningMean / rmssdRunningMeanLength);
            // Each mean takes the activity level of the last sample in its window i..i+length-1.
            activityLevelOfRunningMeans.add(activityLevel.get( rmssdRunningMeanLength + i - 1 ));
        }
        //Create a new list, which only contains runningMean values with at least minimumTimeoutAfterActivity in a row
        ArrayList<Double> runningMeansAtLeastMinimumTimeoutAfterActivity = new ArrayList<>();
        // This local variable shadows the field and starts from zero on every call.
        int activeCounter = 0;
        for (int i = 0; i < runningMeans.size(); i++) {
            //Count how many activityLevel (LOW/HIGH) values in a row
            if (activityLevelOfRunningMeans.get(i) == activityLevelSearch) {
                activeCounter++;
                //Check if the activeCounter is larger or equal to minimumTimeoutAfterActivity and if the running mean is not NaN
                //If true add this value to runningMeansAtLeastMinimumTimeoutAfterActivity
                if (activeCounter >= minimumTimeoutAfterActivity && !Double.valueOf(runningMeans.get(i)).isNaN()) {
                    runningMeansAtLeastMinimumTimeoutAfterActivity.add(runningMeans.get(i));
                }
            } else {
                //Reset the activeCounter if activityLevelSearch != activityLevelOfRunningMeans.get(i)
                activeCounter = 0;
            }
        }

        //If the list is larger than 0, find the lowest value (-> threshold) in the list, else threshold is NaN
        double threshold;
        if (runningMeansAtLeastMinimumTimeoutAfterActivity.size() > 0) {
            // Starting at 10000 means the returned threshold never exceeds 10000, even if every
            // qualifying mean is higher.
            threshold = 10000;
            for (int i = 0; i < runningMeansAtLeastMinimumTimeoutAfterActivity.size(); i++) {
                threshold = Math.min(threshold, runningMeansAtLeastMinimumTimeoutAfterActivity.get(i));
            }

        } else {
            threshold = Double.NaN;
        }
        return threshold;
    }

}
