// Stand-in for the maps utility library's ClusterItem (no registry serves it).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
