// Stand-in for the maps library's CircleOptions (no registry serves it).
package com.google.android.gms.maps.model;

public class CircleOptions {
    /** Centre, radius (m), stroke width, stroke colour and fill colour. */
    public LatLng a;
    public double b;
    public float c = 10f;
    public int d = 0xFF000000;
    public int e;

    public CircleOptions() {
    }

    public CircleOptions radius(double radius) {
        b = radius;
        return this;
    }

    public CircleOptions center(LatLng center) {
        a = center;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        c = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        d = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        e = color;
        return this;
    }
}
