package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.adaptivermssd;

/**
 * The ActivityLevelDetector determines the activity level (HIGH or LOW)
 * using the parameter cutpoint
 */
public class ActivityLevelDetector {

    double cutpoint;
    
    public ActivityLevelDetector(double cutpoint) {
        this.cutpoint = cutpoint;
    }
    
    /**
     * All possible activity levels
     */
    public enum ActivityLevel {
        LOW,
        HIGH
    }
    
    /**
     * Determines the activity level
     * @param acceleration The acceleration measured
     * @return The activity level (HIGH/LOW)
     */
    public ActivityLevel getActivityLevel(double acceleration) {
        // A value exactly at the cutpoint counts as HIGH. A NaN acceleration also gives HIGH,
        // because the comparison is then false.
        if (acceleration < cutpoint) {
            return ActivityLevel.LOW;
        }
        return ActivityLevel.HIGH;               
    }   
    
}
