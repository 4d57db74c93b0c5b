// Stand-in for the maps library's PolygonOptions.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's add(), so fill points directly.
 */
public class PolygonOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float strokeWidth = 10f;
    public int strokeColor = Color.BLACK;

    public PolygonOptions() {
    }
}
