// Stand-in for the maps utility library's IconGenerator under the name the code uses.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class b_2 extends IconGenerator {
    public b_2(Context context) {
        super(context);
    }

    public void a(Drawable background) {
        setBackground(background);
    }

    /** Where the icon's anchor is, across and down. */
    public float b() {
        return 0.5f;
    }

    public float c() {
        return 1f;
    }
}
