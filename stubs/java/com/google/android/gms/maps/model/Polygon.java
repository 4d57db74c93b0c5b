// Stand-in for the maps library's Polygon.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {
    private final List<LatLng> points;

    /** Removes the polygon. */
    public class Delegate {
        /**
         * Only the delegate removes it, while the library's Polygon has remove() itself.
         */
        public void remove() throws RemoteException {
            removed = true;
        }
    }

    public final Delegate delegate = new Delegate();

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
