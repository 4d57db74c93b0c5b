// Stand-in for the maps library's camera-change adapter of a cluster manager, under the name the
// code uses: reclusters on each camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.aa;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterManager;

public class o implements aa {
    private final ClusterManager<?> manager;

    public o(ClusterManager<?> manager) {
        this.manager = manager;
    }

    @Override
    public void a(CameraPosition position) {
        manager.cluster();
    }
}
