/*
 * Maps a movement-acceleration value to one of three activity levels using two cutpoints, which
 * default to 0.02 and 0.2.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl.simplermssd;

public class ActivityLevelDetector {
    private static final double STANDARD_INACTIVE_SEDENTARY_CUTPOINT = 0.02;
    private static final double STANDARD_SEDENTARY_ACTIVE_CUTPUOINT = 0.2;

    double inactiveSedentaryCutpoint = STANDARD_INACTIVE_SEDENTARY_CUTPOINT;
    double sedentaryActiveCutpoint = STANDARD_SEDENTARY_ACTIVE_CUTPUOINT;

    public ActivityLevelDetector() {
    }

    public ActivityLevelDetector(double inactiveSedentaryCutpoint, double sedentaryActiveCutpoint) {
        this.inactiveSedentaryCutpoint = inactiveSedentaryCutpoint;
        this.sedentaryActiveCutpoint = sedentaryActiveCutpoint;
    }

    enum ActivityLevel {
        INACTIVE, LIGHT, ACTIVE
    }

    /**
     * Lower bounds are inclusive: with the defaults, 0.019 is INACTIVE, 0.02 is LIGHT, and 0.2 or
     * above is ACTIVE. A NaN fails both comparisons and falls through to ACTIVE.
     */
    public ActivityLevel getActivityLevel(double movement) {
        if (movement < inactiveSedentaryCutpoint) return ActivityLevel.INACTIVE;
        if (movement >= inactiveSedentaryCutpoint && movement < sedentaryActiveCutpoint) return ActivityLevel.LIGHT;
        return ActivityLevel.ACTIVE;
    }
}
