// Stand-in for the maps library's Polyline under the name the code uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class l extends Overlay {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public l(m options) {
        points = new ArrayList<>(options.a);
        width = options.b;
        color = options.c;
    }

    /** Removes the line. */
    public void a() {
        removed = true;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
