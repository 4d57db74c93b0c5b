// Stand-in for the maps library's MarkerOptions (no registry serves it).
package com.google.android.gms.maps.model;

/**
 * The snippet is set only through its field, since the library's snippet() setter is absent.
 */
public class MarkerOptions {
    public String title;
    public String snippet;
    public BitmapDescriptor icon;
    LatLng position;
    float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
