// Stand-in for the maps library's PolygonOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    /** Points, stroke width and stroke colour. */
    public final List<LatLng> a = new ArrayList<>();
    public float b = 10f;
    public int c = 0xFF000000;

    public PolygonOptions() {
    }
}
