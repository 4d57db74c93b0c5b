// Stand-in for the maps library's PolylineOptions (no registry serves it).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    /** Points, width and colour. */
    public final List<LatLng> a = new ArrayList<>();
    public float b = 10f;
    public int c = 0xFF000000;

    public PolylineOptions() {
    }

    public PolylineOptions width(float width) {
        b = width;
        return this;
    }

    public PolylineOptions color(int color) {
        c = color;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) a.add(point);
        return this;
    }

    public PolylineOptions add(LatLng point) {
        a.add(point);
        return this;
    }
}
