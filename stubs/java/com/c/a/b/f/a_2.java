// Stand-in for the image loader's loading listener under the name the code uses.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
    /** The image loaded. */
    void a(String uri, View view, Bitmap bitmap);
}
