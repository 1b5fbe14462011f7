/*
 * Extends ConnectorMobile with methods that list Sensor objects, one of them taking a withPci
 * flag.
 */
package de.lanteren.sensorinterface;

import java.util.Vector;

public interface Connector extends ConnectorMobile
{
	Vector<Sensor> getSensors();

	Vector<Sensor> getSensors(boolean withPci);
}
