// Stand-in for the maps library's MarkerOptions under the name the code uses.
package com.google.android.gms.maps.model;

public class h {
    /** Title, snippet and icon. */
    public String a;
    public String b;
    public a_2 c;
    LatLng position;
    float anchorU = 0.5f, anchorV = 1f;

    public h() {
    }

    public h a(LatLng position) {
        this.position = position;
        return this;
    }

    public h a(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
