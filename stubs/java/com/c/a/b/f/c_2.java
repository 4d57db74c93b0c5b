// Stand-in for the image loader's empty loading listener under the name the code uses.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c_2 implements a_2 {
    @Override
    public void a(String uri, View view, Bitmap bitmap) {
    }

    /** The image failed to load. */
    public void b(String uri, View view) {
    }
}
