package de.lanteren.sensorinterface;

import java.util.Vector;

/**
 * Callback that receives one batch of Parameter values, tagged with a sensor number and a
 * timestamp.
 */
public interface LiveDataListener
{
	public void processLiveData(int sensorNumber, long timestamp, Vector<Parameter> parameter);
}
