// Stand-in for the maps library's camera-change adapter of a cluster manager, under the name the
// code uses: reclusters on each camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.aa;
import com.google.android.gms.maps.model.CameraPosition;

public class o implements aa {
    private final com.google.maps.android.a.c_2<?> manager;

    public o(com.google.maps.android.a.c_2<?> manager) {
        this.manager = manager;
    }

    @Override
    public void a(CameraPosition position) {
        manager.b();
    }
}
