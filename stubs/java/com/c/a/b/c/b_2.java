// Stand-in for the image loader's fade-in displayer under the name the code uses.
package com.c.a.b.c;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

public class b_2 {
    /** Fades the view in over the given time. */
    public static void a(View view, int durationMillis) {
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(durationMillis);
        fade.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(fade);
    }
}
