// Stand-in for the slider library's slide under the name the code uses (served only as an AAR):
// one image, with a description.
package com.daimajia.slider.library.b;

import android.content.Context;

public class a_2 {
    /** How the image fills the slide. */
    public enum b_2 {
        a, b, c
    }

    final Context context;
    String url;
    /** Description. */
    public String d;
    public b_2 e = b_2.a;

    public a_2(Context context) {
        this.context = context;
    }

    /** The image's URL. */
    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
