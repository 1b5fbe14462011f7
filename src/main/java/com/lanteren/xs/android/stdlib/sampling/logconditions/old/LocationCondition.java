/*
 * Tracks GPS speed and sets this condition true while the reported speed is above 10 m/s, false
 * otherwise. init must run first, because it creates the location manager and the listener that
 * onSourceStateChanged registers and removes. When the source turns true, GPS updates start. When
 * it turns false, they stop.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.old;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.FlowNode;

public class LocationCondition extends Condition{
	
	LocationManager locationManager = null;
	LocationListener locationListener = null;
	
	@Override
	public void init() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		locationListener = new LocationListener() {
		    @Override
		    public void onLocationChanged(Location location) {
		    	// Speed is in metres per second, so a fix at exactly 10 m/s counts as false.
		    	if(location.getSpeed()>10) //10m/s
		    		setState(true);
		    	else
		    		setState(false);
		    }

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				int i = 0;
				i++;
			}

			@Override
			public void onProviderDisabled(String provider) {
				int i = 0;
				i++;
			}

			@Override
			public void onProviderEnabled(String provider) {
				int i = 0;
				i++;
			}
		  };
	}
	
	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state == true) {
			// A minimum time and distance of zero asks for every GPS fix the provider produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} else {
			locationManager.removeUpdates(locationListener);
		}
	}
}
