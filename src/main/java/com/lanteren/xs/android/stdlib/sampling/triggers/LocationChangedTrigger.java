package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

@FlowNodeAnnotation(category = "Context", description = "This trigger fires if the location changed.", name = "Location Changed", visibility = Level.ALPHA, weight = "1010", androidPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION})
public class LocationChangedTrigger extends Trigger {

    @FlowNodePropertyAnnotation(defaultValue = "1000", description = "Distance the device must travel to trigger a location change. Distance in meters. Accuracy varies between 10 and 1000 meters.", name = "Distance", visibility = Level.ALPHA, validation = "required:true, digits:true")
    public Integer travelDistance = 1000;

    // binder of the location service, set while the service is connected
    private ILocationServiceBinder locationServiceBinder;

    // true while a bind of the location service has been requested and not yet unbound
    private boolean mServiceBound;

    /**
     * Intent used to bind the location service
     */
    private Intent mLocationServiceIntent;

    /**
     * Event thrower
     */
    private EventBus mEventBus;

    /**
     * Best location received so far
     */
    private Location bestLocation = new Location("");

    // Static, so the first accepted fix and the last trigger position are shared by every instance
    // of this trigger in the process.
    private static Boolean firstLocation = true;
    private static Location lastTriggerLocation = new Location("");


    /**
     * Connection to the {@link com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService}
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationServiceBinder = (LocationService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationServiceBinder = null;
        }
    };


    @Override
    public void destroy() {
        try {
            // Unregistering a receiver that was never registered throws, so failures are logged
            // rather than propagated.
            getContext().unregisterReceiver(permissionChangedListener);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void init() {
        mLocationServiceIntent = new Intent(getContext(), LocationService.class);
        mEventBus = EventBus.getDefault();

        BroadcastUtil.registerBroadcastReceiver(getContext(), permissionChangedListener, new IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), Context.RECEIVER_NOT_EXPORTED);

    }


    // Returns true when location should replace currentBestLocation. A fix more than two minutes
    // (120000 ms) newer always wins, and one more than two minutes older always loses. Within that
    // window, accuracy decides first, then recency, then provider.
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean useLocation = false;
        if (currentBestLocation == null) {
            // If this is the first location then return use it
            useLocation = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > 120000L;

            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                useLocation = true;
            }
            // If the new location is more than two minutes older, it must be worse
            else if (isSignificantlyOlder) {
                useLocation = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    useLocation = true;
                } else if (isNewer && !isLessAccurate) {
                    useLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    useLocation = true;
                }
            }
        }

        return useLocation;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }

        return provider1.equals(provider2);
    }

    /**
     * Handles location updates posted by the location service
     *
     * @param e LocationEvent which is received
     */
    @Subscribe
    public void onEvent(LocationEvent e) {
        // bestLocation starts as an empty Location with time 0, so the first real fix is more than
        // two minutes newer and is accepted whenever its accuracy is under 100 m.
        Location l = e.getLocation();
        if (isBetterLocation(l, bestLocation) && l.getAccuracy() < 100f) {
            bestLocation.set(l);
            // The first accepted fix only sets the reference point. A later fix triggers once it
            // is more than travelDistance metres from that point, and the reference then moves to
            // it. With 1000 m, a fix 1200 m away triggers and becomes the new reference.
            if (firstLocation) {
                firstLocation = false;
                lastTriggerLocation.set(l);
            } else {
                float distance = lastTriggerLocation.distanceTo(l);
                if (lastTriggerLocation.distanceTo(l) > travelDistance) {
                    lastTriggerLocation.set(l);
                    trigger("Location Changed: Latitude=" + l.getLatitude() + "|Longitude=" + l.getLongitude() + "|Distance=" + distance);
                }
            }
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean running) {
        if (running) {
            if (hasPermissions()) {
                // Without the location permissions the service is not bound here.
                // permissionChangedListener binds it later if the permissions arrive while the
                // source is running.
                mServiceBound |= getContext().getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            mEventBus.register(this);
        } else {
            if (mServiceBound) {
                getContext().getApplicationContext().unbindService(mServiceConnection);
                mServiceBound = false;
                locationServiceBinder = null;
            }
            mEventBus.unregister(this);
        }
    }

    private final BroadcastReceiver permissionChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasPermissions() && sourceStateIsTrue()) {
                mServiceBound |= getContext().getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    };
}
