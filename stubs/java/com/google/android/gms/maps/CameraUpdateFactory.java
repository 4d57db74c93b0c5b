// Stand-in for the maps library's CameraUpdateFactory (no registry serves it).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding is ignored here and in the sized overload, unlike the real factory.
        return new CameraUpdate(null, 0, bounds);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, 0, bounds);
    }

    /** One zoom level out. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, -1, null);
    }
}
