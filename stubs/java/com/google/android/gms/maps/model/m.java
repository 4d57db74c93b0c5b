// Stand-in for the maps library's PolylineOptions under the name the code uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class m {
    /** Points, width and colour. */
    public final List<LatLng> a = new ArrayList<>();
    public float b = 10f;
    public int c = 0xFF000000;

    public m() {
    }

    public m a(List<LatLng> points) {
        a.addAll(points);
        return this;
    }

    public m a(LatLng point) {
        a.add(point);
        return this;
    }
}
