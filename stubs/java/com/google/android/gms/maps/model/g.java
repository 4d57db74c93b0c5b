// Stand-in for the maps library's Marker under the name the code uses (no registry serves it):
// keeps its position and visibility; the map stand-in draws nothing.
package com.google.android.gms.maps.model;

public class g {
    private LatLng position;
    private boolean visible = true;
    private boolean removed;

    public g(LatLng position) {
        this.position = position;
    }

    /** Removes the marker from its map. */
    public void a() {
        removed = true;
    }

    public void a(boolean visible) {
        this.visible = visible;
    }

    public void a(LatLng position) {
        this.position = position;
    }

    public LatLng j() {
        return position;
    }

    public boolean isVisible() {
        return visible && !removed;
    }
}
