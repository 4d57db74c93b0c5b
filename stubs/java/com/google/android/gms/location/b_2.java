// Stand-in for Play services' Geofence under the name the code uses: a circle with an id, the
// transitions it reports, and when it expires.
package com.google.android.gms.location;

public class b_2 implements Geofence {
    final String requestId;
    final int transitions;
    final double latitude, longitude;
    final float radius;
    /** When it expires, in elapsed ms; Long.MAX_VALUE never. */
    final long expiresAt;

    b_2(a_2 builder) {
        requestId = builder.a;
        transitions = builder.b;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expiresAt = builder.duration < 0 ? Long.MAX_VALUE : android.os.SystemClock.elapsedRealtime() + builder.duration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /** Builds a geofence. */
    public static class a_2 {
        /** Request id and transition types. */
        public String a;
        public int b;
        double latitude, longitude;
        float radius;
        long duration = -1;

        public a_2() {
        }

        /** The circle. */
        public a_2 a(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** How long it lasts in ms; -1 for ever. */
        public a_2 a(long durationMillis) {
            this.duration = durationMillis;
            return this;
        }

        public Geofence a() {
            return new b_2(this);
        }
    }
}
