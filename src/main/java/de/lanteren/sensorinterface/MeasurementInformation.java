/*
 * Describes a recorded measurement; subclasses supply the start date, feature interval, written
 * sector count and recorded duration. toString prints these four values one per line in a fixed
 * layout.
 */
package de.lanteren.sensorinterface;

import java.util.Date;

public abstract class MeasurementInformation
{
	public abstract Date getStartDate();	
	public abstract int getFeatureInterval();
	public abstract long getNumWrittenSectors();
	public abstract long getRecordedDuration();
	
	
	public String toString()
	{
		String result = "MeasurementInformation:";
		result += "\n  StartDate         = " + getStartDate();
		result += "\n  FeatureInterval   = " + getFeatureInterval();
		result += "\n  NumWrittenSectors = " + getNumWrittenSectors();
		result += "\n  RecordedDuration  = " + getRecordedDuration();
		return result;
	}
	
}
