/*
 * Marker annotation without members, placed on public node fields such as sensorTag.
 */
package com.lanteren.xs.android.sensors.processing;

public @interface Property {
}
