// Stand-in for the maps library's BitmapDescriptor (no registry serves it): wraps a marker's image.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    /** The image: a bitmap or a drawable resource's id. */
    public final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }
}
