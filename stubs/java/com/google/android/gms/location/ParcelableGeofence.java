// Part of the location stand-in: the geofence that Geofence.Builder builds, a circle with an id,
// the transitions it reports, and when it expires. The geofencing stand-in writes a crossed
// geofence into its intent as its request id, which fromBytes reads back.
package com.google.android.gms.location;

import java.nio.charset.StandardCharsets;

public class ParcelableGeofence implements Geofence {
    final String requestId;
    final int transitions;
    final double latitude, longitude;
    final float radius;
    /** When it expires, in elapsed ms; Long.MAX_VALUE never. */
    final long expiresAt;

    ParcelableGeofence(Geofence.Builder builder) {
        requestId = builder.requestId;
        transitions = builder.transitionTypes;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expiresAt = builder.duration < 0 ? Long.MAX_VALUE : android.os.SystemClock.elapsedRealtime() + builder.duration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    public static Geofence fromBytes(byte[] serialized) {
        final String requestId = new String(serialized, StandardCharsets.UTF_8);
        return () -> requestId;
    }
}
