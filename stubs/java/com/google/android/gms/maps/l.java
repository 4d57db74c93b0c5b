// Stand-in for the maps library's info-window-click adapter of a cluster manager, under the name
// the code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.h;
import com.google.maps.android.clustering.ClusterManager;

public class l implements h {
    private final ClusterManager<?> manager;

    public l(ClusterManager<?> manager) {
        this.manager = manager;
    }

    @Override
    public void a(Object marker) {
    }
}
