// Part of the maps stand-in: what GoogleMap.setOnInfoWindowClickListener hands its delegate for a
// cluster manager, which does nothing with the tap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IOnInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager;

public class OnInfoWindowClickStub implements IOnInfoWindowClickListener {
    private final ClusterManager<?> manager;

    public OnInfoWindowClickStub(ClusterManager<?> manager) {
        this.manager = manager;
    }

    @Override
    public void onInfoWindowClick(Object marker) {
    }
}
