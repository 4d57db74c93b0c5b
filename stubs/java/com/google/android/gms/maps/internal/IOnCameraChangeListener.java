// Stand-in for the maps library's internal camera-change listener that the map's delegate takes.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.CameraPosition;

public interface IOnCameraChangeListener {
    void onCameraChange(CameraPosition position);
}
