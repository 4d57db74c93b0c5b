// Stand-in for the image loader's fade-in displayer.
package com.nostra13.universalimageloader.core.display;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * No display method here, unlike the library's displayer.
 */
public class FadeInBitmapDisplayer {
    /** Fades the view in over the given time. */
    public static void animate(View view, int durationMillis) {
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(durationMillis);
        fade.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(fade);
    }
}
