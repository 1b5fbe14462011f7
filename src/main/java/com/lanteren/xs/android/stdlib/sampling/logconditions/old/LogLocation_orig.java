/*
 * Logs latitude, longitude, altitude and accuracy to a "GPS Location" value log, using the Play
 * Services location client. init creates the client, the pending intent and the log. A true source
 * state connects the client, and the connection callback then requests periodic updates through
 * the pending intent. Fixes come back as broadcasts to onBroadcastReceived, which appends them to
 * the log. A false state only removes the updates; destroy disconnects the client.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.old;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogCondition;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

@FlowNodeAnnotation(name = "Log Location", category = "Logging", description = "This logs the location.", weight="20", visibility=Level.DEVELOPER)
public class LogLocation_orig extends LogCondition implements BroadcastReceivedListener, GooglePlayServicesClient.OnConnectionFailedListener{

	/**
	 * The value is in seconds; onConnected turns it into milliseconds, so the field's initial 60
	 * becomes a 60000 ms interval.
	 */
	@FlowNodePropertyAnnotation(name = "Check interval", description = "Interval to check if the location has changed in seconds. Because locating consumes lots of power a practical value is 15 Minutes.", defaultValue = "900", validation="required:true, digits:true", visibility=Level.DEVELOPER)
	public Integer checkInterval=60;
	
	LocationClient mLocationClient;
	PendingIntent pendingIntent;
	private UnisensValuesEntry gpsLog = null;
	/**
	 * One buffer is reused for every fix and overwritten each time. Its order matches
	 * gpsDescriptions: latitude, longitude, altitude, accuracy.
	 */
	private double[] location = new double[4];
	
	GooglePlayServicesClient.ConnectionCallbacks locationCallback = new GooglePlayServicesClient.ConnectionCallbacks() {

		@Override
		public void onDisconnected() {}

		@Override
		public void onConnected(Bundle arg0) {
			// A new request is built on each connect, so a changed checkInterval takes effect the
			// next time the source turns true.
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setInterval(checkInterval * 1000);
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			mLocationClient.requestLocationUpdates(locationRequest, pendingIntent);
		}
	};
	
	public void init() { 		
		mLocationClient = new LocationClient(context, locationCallback, this);
		pendingIntent = getPendingIntent();
		
		String[] gpsDescriptions = {"Latitude", "Longitude", "Altitude", "Accuracy"};
		gpsLog = UnisensLogger.getValueLog("GPS Location", gpsDescriptions, UnisensDataType.DOUBLE, 1.0);
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state) {
			// If the client is already connected, the callback is called directly with a null
			// bundle to request updates at once. Otherwise connect() is called and the request is
			// made when onConnected fires.
			if (mLocationClient.isConnected())
				locationCallback.onConnected(null);
			else
				mLocationClient.connect();
		}
		else
			mLocationClient.removeLocationUpdates(pendingIntent);
	}

	@Override
	public void destroy() {
		mLocationClient.disconnect();
	}

	@Override
	public void onBroadcastReceived(Intent intent, boolean receivedInBackground) {
		Bundle extras = intent.getExtras();
		// Broadcasts that carry no location under this key are ignored.
		if (extras.containsKey(LocationClient.KEY_LOCATION_CHANGED)) {
			Location loc = (Location)extras.get(LocationClient.KEY_LOCATION_CHANGED);
			
			location[0] = loc.getLatitude();
			location[1] = loc.getLongitude();
			location[2] = loc.getAltitude();
			// The float accuracy is widened to double so that all four values share one array.
			location[3] = loc.getAccuracy();
			
			// Each fix adds one row of four doubles to the log created in init.
			UnisensLogger.appendValue(gpsLog, location);
		}
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

}
