// Stand-in for the maps library's CameraUpdate (no registry serves it): a move of the camera to a
// point and zoom, to fit a box, or one zoom level out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition from) {
        if (bounds != null) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    Math.abs(bounds.northeast.longitude - bounds.southwest.longitude));
            // Zoom comes from span alone, clamped 2–21; the real map fits the box to view size and
            // padding.
            float fit = span <= 0 ? 18f : (float) Math.min(21, Math.max(2, Math.log(360.0 / span) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), fit);
        }
        if (target == null) return new CameraPosition(from.target, Math.max(2, from.zoom + zoom));
        return new CameraPosition(target, zoom);
    }
}
