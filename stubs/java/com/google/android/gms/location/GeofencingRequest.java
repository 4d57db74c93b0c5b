// Stand-in for Play services' GeofencingRequest.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public final List geofences;
    /** Which transitions fire when a geofence is added with the device already inside. */
    public final int initialTrigger;
    public final String tag;

    public GeofencingRequest(List geofences, int initialTrigger, String tag) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
        this.tag = tag;
    }

    /** Builds a request. */
    public static class Builder {
        public final List geofences = new ArrayList();
        public int initialTrigger = 5;
        public String tag = "";

        public Builder() {
        }

        @SuppressWarnings("unchecked")
        public GeofencingRequest.Builder addGeofences(List geofences) {
            // A null list throws here and null entries stay; the real builder skips both.
            this.geofences.addAll(geofences);
            return this;
        }
    }
}
