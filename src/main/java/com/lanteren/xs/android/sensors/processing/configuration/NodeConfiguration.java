package com.lanteren.xs.android.sensors.processing.configuration;

/**
 * Declares no members; subclasses add the configuration fields.
 */
public class NodeConfiguration {
}
