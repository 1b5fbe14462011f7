package com.lanteren.xs.triggeralgorithm.model;

/**
 * Participant data that goes with the sensor data; CurrentSensorData creates an empty one.
 */
public class UserData {
}
