/*
 * Describes one measured quantity: its name, channel names and units, sample rate, channel count
 * and data as a two-dimensional Number array. The three kind checks all return false here, so a
 * subclass overrides the one that applies. toString returns the parameter name.
 */
package de.lanteren.sensorinterface;

import java.util.Vector;

public abstract class Parameter
{
	public abstract String getParameterName();	
	public abstract Vector<String> getChannelNames();	
	public abstract Vector<String> getChannelUnits();	
	public abstract double getSampleRate();
	public abstract int getNumChannels();
	public abstract Number[][] getData();
	
	public boolean isEventList() {
		return false;
	}
	
	public boolean isValueList() {
		return false;
	}
	
	public boolean isSignal() {
		return false;
	}
	
	@Override
	public String toString() {
		return getParameterName();
	}
	
	
}
