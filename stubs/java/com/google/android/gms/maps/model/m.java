// Stand-in for the maps library's PolylineOptions under the name the code uses.
package com.google.android.gms.maps.model;

import java.util.List;

public class m extends PolylineOptions {

    public m() {
    }

    @Override
    public m a(List<LatLng> points) {
        a.addAll(points);
        return this;
    }

    public m a(LatLng point) {
        a.add(point);
        return this;
    }
}
