/*
 * Holds one of six comparison relations: equal, not equal, greater, less, and both inclusive
 * forms.
 */
package com.lanteren.xs.android.sensors.processing.configuration;

public class CompareFilterConfiguration {

    public CompareFilterConfiguration.Comparator comparator;


    public enum Comparator {
        EQUAL, NOT_EQUAL, GREATER_THAN, LESS_THAN, GREATER_EQUAL_THAN, LESS_EQUAL_THAN
    };
}
