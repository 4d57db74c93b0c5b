// Stand-in for the maps library's BitmapDescriptorFactory (no registry serves it).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(b_2.a(resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(b_2.a(bitmap));
    }

    public static BitmapDescriptor a(int resourceId) {
        return fromResource(resourceId);
    }

    public static BitmapDescriptor a(Bitmap bitmap) {
        return fromBitmap(bitmap);
    }
}
