// Stand-in for Play services' GeofencingRequest.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public final List a;
    /** Which transitions fire when a geofence is added with the device already inside. */
    public final int b;
    public final String c;

    public GeofencingRequest(List geofences, int initialTrigger, String tag) {
        this.a = geofences;
        this.b = initialTrigger;
        this.c = tag;
    }

    /** Builds a request. */
    public static class Builder {
        public final List a = new ArrayList();
        public int b = 5;
        public String c = "";

        public Builder() {
        }

        @SuppressWarnings("unchecked")
        public GeofencingRequest.Builder addGeofences(List geofences) {
            a.addAll(geofences);
            return this;
        }
    }
}
