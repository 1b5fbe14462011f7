/*
 * Callback that receives the SensorMobile whose connection has ended.
 */
package de.lanteren.sensorinterface;

public interface DisconnectListener
{
	void disconnected(SensorMobile sensor);
}
