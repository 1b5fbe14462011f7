/*
 * Holds mutable settings for SensorMobile.startMeasurement: a start date, a duration, a feature
 * interval and a start-after-unplug flag. The defaults are no start date, a duration of 10, an
 * interval of 1 and the flag off. The setters store values without any checks. toString lists the
 * four settings one per line.
 */
package de.lanteren.sensorinterface;

import java.util.Date;

public class MeasurementConfiguration
{
	
	/**
	 * A null date is kept as is, and toString prints it as null.
	 */
	private Date startDate = null;
	private long duration = 10;
	private int featureInterval = 1;
	private boolean startAfterUnplug = false;
	
	public long getDuration()
	{
		return duration;
	}
		
	public int getFeatureInterval()
	{
		return featureInterval;
	}
	
	public Date getStartDate()
	{
		return startDate;
	}	
	
	public boolean isStartAfterUnplug()
	{
		return startAfterUnplug;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}
	
	public void setFeatureInterval(int featureInterval)
	{
		this.featureInterval = featureInterval;
	}
	
	public void setStartAfterUnplug(boolean startAfterUnplug)
	{
		this.startAfterUnplug = startAfterUnplug;
	}
	
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	
	public String toString()
	{
		String result = "MeasurementConfiguration:";
		result += "\n  Duration          = " + getDuration();
		result += "\n  FeatureInterval   = " + getFeatureInterval();
		result += "\n  StartDate         = " + getStartDate();
		result += "\n  StartAfterUnplug  = " + isStartAfterUnplug();
		return result;
	}
	

}
