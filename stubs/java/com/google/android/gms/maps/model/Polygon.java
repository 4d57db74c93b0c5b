// Stand-in for the maps library's Polygon.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {
    private final List<LatLng> points;

    /** Removes the polygon. */
    public class Delegate {
        public void a() throws RemoteException {
            removed = true;
        }
    }

    public final Delegate a = new Delegate();

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.a);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
