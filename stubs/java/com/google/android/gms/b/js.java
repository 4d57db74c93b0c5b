// Stand-in for Play services' geofence parcel reader under the name the code uses: reads back a
// geofence that the geofencing stand-in wrote into its intent (its request id).
package com.google.android.gms.b;

import com.google.android.gms.location.Geofence;

import java.nio.charset.StandardCharsets;

public class js {
    public static Geofence a(byte[] serialized) {
        final String requestId = new String(serialized, StandardCharsets.UTF_8);
        return () -> requestId;
    }
}
