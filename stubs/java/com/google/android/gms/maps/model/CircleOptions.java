// Stand-in for the maps library's CircleOptions (no registry serves it).
package com.google.android.gms.maps.model;

import android.graphics.Color;

public class CircleOptions {
    /** The radius is in metres. */
    public LatLng center;
    public double radius;
    public float strokeWidth = 10f;
    public int strokeColor = Color.BLACK;
    public int fillColor;

    public CircleOptions() {
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
