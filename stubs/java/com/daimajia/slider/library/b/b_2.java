// Stand-in for the slider library's text slide under the name the code uses.
package com.daimajia.slider.library.b;

import android.content.Context;

public class b_2 extends a_2 {
    public b_2(Context context) {
        super(context);
    }
}
