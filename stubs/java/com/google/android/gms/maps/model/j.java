// Stand-in for the maps library's Polygon under the name the code uses.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class j extends Overlay {
    private final List<LatLng> points;

    /** Removes the polygon. */
    public class Delegate {
        public void a() throws RemoteException {
            removed = true;
        }
    }

    public final Delegate a = new Delegate();

    public j(k options) {
        points = new ArrayList<>(options.a);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
