/*
 * Defines the operations on one sensor device. They cover connecting and closing, identity and
 * version queries, and measurement configuration, start and stop. They also cover battery status,
 * live data delivery, per-parameter enabling, data deletion, reset and persistent data storage.
 * Most calls that talk to the device declare IOException.
 */
package de.lanteren.sensorinterface;

import java.io.IOException;
import java.util.Vector;

public interface SensorMobile
{
	public void close();
	public boolean connect();
	/**
	 * Like connect(), but also registers a listener to be told when this sensor disconnects.
	 */
	public boolean connect(DisconnectListener listener);
	public boolean isConnected();		
	public String getAddress();
	public String getSerialNumber() throws IOException;
	public String getSensorType() throws IOException;
	public String getVersion() throws IOException;
	public MeasurementInformation getMeasurementInformation() throws IOException;
	public MeasurementConfiguration getMeasurementConfiguration()	throws IOException;
	public boolean startMeasurement(MeasurementConfiguration measurementConfiguration) throws IOException;
	public void stopMeasurement() throws IOException;
	public int getBatteryStatus() throws IOException;
	public void setLiveDataListener(LiveDataListener liveDataListener) throws IOException;
	public boolean setLiveTransmissionEnable(String parametername, boolean enabled) throws IOException;
	public boolean setParameterEnable(String parametername, boolean enabled);
	public void deleteData() throws IOException;
	public void reset() throws IOException;
	public String getPersistentData() throws IOException;
	public void setPersistentData(String data) throws IOException;
	public Vector<Parameter> getParameterInfos() throws IOException;
	
}
