/*
 * Adds a Comparable object of any type beside the inherited comparator.
 */
package com.lanteren.xs.android.sensors.processing.configuration;

public class ThresholdFilterConfiguration extends CompareFilterConfiguration {

	public Comparable<?> object;
}
