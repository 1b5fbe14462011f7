/*
 * Fires a trigger when a scanned beacon's UUID matches one of the configured uuid strings. init
 * prepares a BeaconService intent and the default EventBus on Lollipop or later, or shows an API
 * error toast on older versions. When the source turns on, the trigger subscribes to the bus and
 * binds the service, whose connection callback passes checkInterval to the binder; when it turns
 * off, both are undone. Beacons posted on the bus arrive in onEventMainThread on the main thread,
 * where they are compared with the configured UUIDs. init must run before onSourceStateChanged,
 * since the intent and bus are set there.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;


import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.ToastUtil;
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService;

import timber.log.Timber;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Triggers when a beacon matching one of the configured UUIDs is nearby.
 */
public class BeaconTrigger extends Trigger {
	private Intent beaconServiceIntent;
	private EventBus eventBus;
	private UnisensEventEntry log;

	/**
	 * Read only in onServiceConnected, so the service receives the value held at the moment it
	 * connects.
	 */
	@FlowNodePropertyAnnotation(
		name = "Check interval",
		description = "Interval to check if a IBeacon is around in seconds. IBeacon scanning consumes power, a practical value is 10 seconds.  Use 0 for continuous scanning.",
		defaultValue = "10",
		validation = "required:true, digits:true",
		visibility = Level.DEVELOPER)
	public Integer checkInterval = 10;

	/**
	 * Each entry is parsed with Identifier.parse on every beacon event; with the default empty
	 * array no beacon ever matches.
	 */
	@FlowNodePropertyAnnotation(
		name = "UUID",
		description = "UUID which should match",
		defaultValue = "",
		validation = "required:true",
		visibility = Level.DEVELOPER)
	public String[] uuid = {};


	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void init() {
		if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.LOLLIPOP)) {
			beaconServiceIntent = new Intent(this.context, BeaconService.class);
			// beacons found by the service are delivered through the event bus
			eventBus = EventBus.getDefault();

			log = UnisensLogger.getEventLog("Beacon", 1.0);
		} else {
			ToastUtil.INSTANCE.showToast(context, context.getString(
					R.string.api_error, "Lanteren Sensor Triggering", Build.VERSION_CODES.LOLLIPOP), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onSourceStateChanged(FlowNode flowNode, boolean state) {
		// Repeats init's version check: below Lollipop the intent and bus were never created, so
		// both branches are skipped.
		if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.LOLLIPOP)) {
			if (state) {
				eventBus.register(this);
				context.getApplicationContext().bindService(
						beaconServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				eventBus.unregister(this);
				context.getApplicationContext().unbindService(mServiceConnection);
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Beacon beacon) {
		// Stops at the first matching UUID, so one beacon event fires at most one trigger even if
		// several entries match.
		for(String id: uuid) {
			// Only the UUID (id1) is compared; the scanned beacon's major and minor may be anything.
			if(Identifier.parse(id).equals(beacon.getId1())) {
				trigger("matched beacon " + beacon.toString() + " is nearby");
				return;
			}
		}
	}

	/**
	 * Only used to hand checkInterval to the service; the disconnect callback just logs.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			Timber.log(Log.DEBUG, "beaconservice connected");
			// A null binder skips the interval setup; otherwise the binder is cast to
			// BeaconService.LocalBinder, and any other binder type would throw ClassCastException.
			if (iBinder != null) {
				// set check interval
				BeaconService.LocalBinder binder = (BeaconService.LocalBinder) iBinder;
				binder.setCheckInterval(checkInterval);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Timber.log(Log.DEBUG, "beaconservice disconnected");
		}
	};
}
