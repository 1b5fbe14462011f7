/*
 * Finds Bluetooth sensors, either as a list with a flag for including other sensors, or one by
 * address.
 */
package de.lanteren.sensorinterface;

import java.util.Vector;

public interface ConnectorMobile
{
	public Vector<SensorMobile> getBluetoothSensors(boolean includeNonLanterenSensors);

	public SensorMobile getBluetoothSensor(String address);

}
