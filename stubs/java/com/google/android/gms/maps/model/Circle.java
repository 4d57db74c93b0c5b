// Stand-in for the maps library's Circle (no registry serves it): keeps its centre and radius.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class Circle extends Overlay {
    private LatLng center;
    private double radius;

    /** Shows or hides the circle. */
    public class Delegate {
        public void setVisible(boolean visible) throws RemoteException {
            Circle.this.visible = visible;
        }
    }

    public final Delegate delegate = new Delegate();

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        removed = true;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
