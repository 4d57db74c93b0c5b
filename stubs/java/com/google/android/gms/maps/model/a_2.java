// Stand-in for the maps library's BitmapDescriptor under the name the code uses: a marker's
// image, as a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class a_2 {
    public final Bitmap bitmap;
    public final int resourceId;

    a_2(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
