/*
 * A flow condition that becomes true when location fixes stay within a radius for a duration, and
 * false when a fix leaves that area. While active it binds the location service and takes
 * LocationEvents from the default EventBus. It keeps a history of fixes while moving and tests
 * their centroid. Once static, it tests each new fix against the stored centroid. Each state
 * change is logged as 1 or 0.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * If someone moves really slowly for the duration without leaving the radius, they are considered static.
 */
@FlowNodeAnnotation(
        name = "Location Static",
        description = "This condition is true if the smartphone stays in a specified radius for a specified duration.",
        category = "Context",
        weight = "40",
        androidPermissions = {"android.permission.ACCESS_FINE_LOCATION"},
        visibility = Level.DEVELOPER)
public class LocationStaticCondition extends Condition {

    @FlowNodePropertyAnnotation(name = "Raidus",
            description = "Radius the smartphone has to stay in to be static. Radius in meters.",
            visibility = Level.DEVELOPER, defaultValue = "300",
            validation = "required:true, digits:true")
    public Integer radius = 300;

    @FlowNodePropertyAnnotation(name = "Duration",
            description = "The minimum time the smartphone has to stay in the radius to be static in seconds.",
            visibility = Level.DEVELOPER, defaultValue = "900",
            validation = "required:true, digits:true")
    public Integer duration = 900;

    private UnisensValuesEntry staticLog = null;
    private LocationService mLocationService;
    // The history, the last static centroid and the moving flag are static, so they are shared by
    // all instances and persist across activations.
    private static List<Location> lastLocations = new ArrayList<>();
    private static Location lastStatic;
    private static Boolean isMoving = true;
    private Intent mLocationServiceIntent;
    private Integer isStatic;
    private boolean connected = false;
    private EventBus mEventBus;

    @Override
    public void init() {

        mLocationServiceIntent = new Intent(context,
                LocationService.class);

        staticLog = UnisensLogger.getValueLog("Static",
                new String[]{"Static (0 = false, 1 = true)"},
                UnisensDataType.INT32);

        mEventBus = EventBus.getDefault();
    }

    @Override
    public void onSourceStateChanged(FlowNode startNode, boolean activate) {
        // connected guards the else branch so unbind and unregister run only after a bind. A
        // deactivation without a prior activation does nothing.
        if (activate) {
            connected = true;
            context.bindService(mLocationServiceIntent,
                    mServiceConnection, Context.BIND_AUTO_CREATE);
            mEventBus.register(this);
        } else {
            if (connected) {
                connected = false;
                context.unbindService(mServiceConnection);
                mEventBus.unregister(this);
            }
        }
    }

    @Subscribe
    public void onEvent(LocationEvent locationEvent) {

        //Reject too inaccurate results
        Location loc = locationEvent.getLocation();
        // A fix without accuracy is treated as 0 m. Fixes worse than 100 m are dropped before they
        // touch any state.
        float accuracy = 0;
        if (loc.hasAccuracy()) {
            accuracy = loc.getAccuracy();
        }
        if (accuracy > 100) {
            return;
        }

        //While moving, remove values older than the duration,
        //but keep more than three (3) locations.

        if (isMoving) {
            lastLocations.add(loc);
            List<Location> oldLocations = new ArrayList<>();
            for (Location l : lastLocations) {
                // A fix counts as old when it is more than duration seconds older than the newest
                // fix, by fix timestamps. At least three fixes always remain. For example, with
                // five old ones, two are removed.
                if ((loc.getTime() - l.getTime()) / 1000 > duration) {
                    if (lastLocations.size() - oldLocations.size() > 3) {
                        oldLocations.add(l);
                    }
                }
            }
            // With nothing old to drop, the history does not yet span the duration, so no static
            // test is made and the state is unchanged.
            if (oldLocations.size() == 0) {
                return;
            }
            lastLocations.removeAll(oldLocations);
        }

        Location staticLocation = lastStatic;

        boolean nowStatic;

        // While moving, every stored fix must lie within radius plus the current fix's accuracy of
        // the centroid.
        if (isMoving||(staticLocation == null)) {
            staticLocation = centroid(lastLocations);
            nowStatic = true;
            // Find out if all points are within the radius to the centroid plus the accuracy
            for (Location l : lastLocations) {
                if (l.distanceTo(staticLocation) > radius+accuracy) {
                    nowStatic = false;
                    break;
                }
            }

        } else {

            // Once static, only the new fix is checked against the stored centroid, so the history
            // is no longer needed.
            nowStatic = !(loc.distanceTo(staticLocation) > radius+accuracy);

        }

        // The state changes only on transitions. Staying static or staying moving changes nothing
        // and logs nothing.
        if (nowStatic && isMoving) {
            setStateAndLog(true);
            lastStatic = staticLocation;
            isMoving = false;
            return;
        }

        if (!nowStatic && !isMoving) {

            // Reset the history for the next static calculation
            setStateAndLog(false);
            // The history restarts from the fix that left the area, so a new static period must
            // again span the full duration.
            lastLocations.clear();
            lastLocations.add(loc);
            isMoving = true;
        }
    }

    // Sets the condition state and appends the same value, as 1 or 0, to the Static value log.
    private void setStateAndLog(Boolean state) {
        setState(state);
        isStatic = state ? 1 : 0;
        UnisensLogger.appendValue(staticLog, isStatic);
        Timber.log(Log.DEBUG, "Static: " + String.valueOf(isStatic));

    }

    // Plain mean of latitudes and longitudes in degrees. An empty list divides by zero and gives
    // NaN coordinates.
    public static Location centroid(List<Location> loc) {
        double[] c = {0, 0};
        int N = loc.size();

        for (Location l : loc) {
            // accumulation
            c[0] += l.getLatitude();
            c[1] += l.getLongitude();
        }

        Location centroid = new Location("Centroid");

        centroid.setLatitude(c[0] / (double) N);
        centroid.setLongitude(c[1] / (double) N);

        return centroid;
    }

	@Override
	public void destroy() {}
	
    // Holds the bound LocationService reference between connect and disconnect.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {
            mLocationService = ((LocationService.LocalBinder) rawBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mLocationService = null;
        }
    };
}
