// Stand-in for the maps library's CircleOptions under the name the code uses.
package com.google.android.gms.maps.model;

public class f {
    /** Centre, radius (m), stroke width, stroke colour and fill colour. */
    public LatLng a;
    public double b;
    public float c = 10f;
    public int d_3 = 0xFF000000;
    public int e;

    public f() {
    }
}
