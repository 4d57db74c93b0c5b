// Stand-in for the maps library's Circle under the name the code uses: keeps its centre and
// radius.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class e extends Overlay {
    private LatLng center;
    private double radius;

    /** Shows or hides the circle. */
    public class Delegate {
        public void a(boolean visible) throws RemoteException {
            e.this.visible = visible;
        }
    }

    public final Delegate a = new Delegate();

    public e(f options) {
        center = options.a;
        radius = options.b;
    }

    public void a(LatLng center) {
        this.center = center;
    }

    public void a(double radius) {
        this.radius = radius;
    }

    /** Removes the circle. */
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
