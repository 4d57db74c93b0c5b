// Stand-in for Play services' GeofencingEvent (no registry serves it).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class GeofencingEvent {
    /** Error code (-1 none), transition, and the geofences it crossed. */
    public final int a;
    public final int b;
    public final List<Geofence> c;
    public final Location triggeringLocation;

    public GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location triggeringLocation) {
        this.a = errorCode;
        this.b = transition;
        this.c = geofences;
        this.triggeringLocation = triggeringLocation;
    }
}
