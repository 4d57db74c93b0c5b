// Stand-in for the maps library's BitmapDescriptor (no registry serves it).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    /** The image. */
    public final a_2 a;

    BitmapDescriptor(a_2 image) {
        this.a = image;
    }
}
