// Stand-in for the maps library's OnMapReadyCallback (no registry serves it).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
