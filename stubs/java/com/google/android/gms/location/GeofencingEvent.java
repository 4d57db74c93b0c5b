// Stand-in for Play services' GeofencingEvent (no registry serves it).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Has no fromIntent here; the library's builds the event from the intent's extras.
 */
public class GeofencingEvent {
    /** Error code (-1 none), transition, and the geofences it crossed. */
    public final int errorCode;
    public final int geofenceTransition;
    public final List<Geofence> triggeringGeofences;
    public final Location triggeringLocation;

    public GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.geofenceTransition = transition;
        this.triggeringGeofences = geofences;
        this.triggeringLocation = triggeringLocation;
    }
}
