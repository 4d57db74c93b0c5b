// Stand-in for the maps library's CameraUpdateFactory under the name the code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class b_2 {
    public static CameraUpdate a(LatLng target, float zoom) {
        return CameraUpdateFactory.newLatLngZoom(target, zoom);
    }

    public static CameraUpdate a(LatLngBounds bounds, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    public static CameraUpdate a(LatLngBounds bounds, int width, int height, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
    }

    /** One zoom level out. */
    public static CameraUpdate a() {
        return new CameraUpdate(null, -1, null);
    }
}
