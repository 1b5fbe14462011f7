/*
 * Adds reading and saving of stored data, a read-index reset, and suspend and wakeup control to
 * SensorMobile.
 */
package de.lanteren.sensorinterface;

import java.io.IOException;
import java.util.Vector;

public interface Sensor extends SensorMobile
{
	Vector<Parameter> readNext() throws IOException;
	boolean saveNext(String idPersonA, String idRecordingA2) throws IOException;
	void resetReadIndex();
	void suspend();
	boolean wakeup();
	boolean isSuspended();
	
}
