package com.lanteren.xs.android.stdlib.sampling.logconditions.context.events;

import android.location.Location;

/**
 * A location fix, posted by the LocationService on the default EventBus.
 */
public class LocationEvent {
    private final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
