// Stand-in for Play services' Geofence (no registry serves it).
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();

    /** Builds a geofence. */
    class Builder {
        public String requestId;
        public int transitionTypes;
        double latitude, longitude;
        float radius;
        long duration = -1;

        public Builder() {
        }

        /** The circle. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** How long it lasts in ms; -1 for ever. */
        public Builder setExpirationDuration(long durationMillis) {
            this.duration = durationMillis;
            return this;
        }

        public Geofence build() {
            // Checks nothing here; the library's build throws when the request id, region or
            // expiration is missing.
            return new ParcelableGeofence(this);
        }
    }
}
