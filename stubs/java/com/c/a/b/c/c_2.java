// Stand-in for the image loader's plain bitmap displayer under the name the code uses.
package com.c.a.b.c;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class c_2 {
    public c_2() {
    }

    public void display(Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
    }
}
