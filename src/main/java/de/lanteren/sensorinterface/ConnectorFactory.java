/*
 * Creates one Connector and one ConnectorMobile on first request by loading their classes
 * reflectively, then returns the same cached instances. Bootstrap runs once when the class loads.
 * On failure the trace is printed and null is returned; the field stays null, so the next call
 * tries again.
 */
package de.lanteren.sensorinterface;

import de.lanteren.Bootstrap;

public class ConnectorFactory
{	

	static
	{
		Bootstrap.initialize();
	}
	private static ConnectorMobile connectorMobile;
	private static Connector connector;
	
	public static Connector getConnector()
	{
		try
		{
			if (connector == null)
				connector = (Connector) Class.forName("de.lanteren.sensorinterface.impl.ConnectorImpl").newInstance();
			return connector;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static ConnectorMobile getConnectorMobile()
	{
		try
		{
			if (connectorMobile == null)
				connectorMobile = (ConnectorMobile) Class.forName("de.lanteren.an").newInstance();
			return connectorMobile;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getApiVersion()
	{
		// A fixed API version string.
		return "8171";
	}

}
