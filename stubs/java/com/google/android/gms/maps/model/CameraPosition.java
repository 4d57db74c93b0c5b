// Stand-in for the maps library's CameraPosition (no registry serves it): where the camera looks
// and how close.
package com.google.android.gms.maps.model;

public class CameraPosition {
    /** Target and zoom. */
    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }
}
