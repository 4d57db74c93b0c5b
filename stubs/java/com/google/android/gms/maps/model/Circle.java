// Stand-in for the maps library's Circle (no registry serves it).
package com.google.android.gms.maps.model;

public class Circle extends Overlay {
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options) {
        center = options.a;
        radius = options.b;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void a(double radius) {
        setRadius(radius);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
