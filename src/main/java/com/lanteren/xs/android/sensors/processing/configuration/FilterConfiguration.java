/*
 * Node configuration subtype that adds no fields of its own.
 */
package com.lanteren.xs.android.sensors.processing.configuration;

public class FilterConfiguration extends NodeConfiguration {
}
