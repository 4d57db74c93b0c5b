// Stand-in for the maps library's Circle under the name the code uses (no registry serves it):
// keeps its centre and radius.
package com.google.android.gms.maps.model;

public class e {
    private LatLng center;
    private double radius;
    private boolean removed;

    public e(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public void a(LatLng center) {
        this.center = center;
    }

    public void a(double radius) {
        this.radius = radius;
    }

    public void a() {
        removed = true;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
