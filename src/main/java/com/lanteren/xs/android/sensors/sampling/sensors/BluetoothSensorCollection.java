package com.lanteren.xs.android.sensors.sampling.sensors;

/**
 * A bluetooth sensor collection whose bluetooth address to connect to can be set.
 */
public abstract class BluetoothSensorCollection extends SensorCollection {
    /**
     * Implementations report through the returned flag whether the address was taken.
     */
    public abstract boolean setMACAddress(String address);
}
