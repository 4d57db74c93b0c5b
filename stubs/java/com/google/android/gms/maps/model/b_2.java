// Stand-in for the maps library's BitmapDescriptorFactory under the name the code uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class b_2 {
    public static a_2 a(int resourceId) {
        return new a_2(null, resourceId);
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap, 0);
    }
}
