// Stand-in for the maps library's OnMapReadyCallback (no registry serves it): the map reaches the
// method under either name.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    default void onMapReady(GoogleMap map) {
        a(map);
    }

    default void a(GoogleMap map) {
    }
}
