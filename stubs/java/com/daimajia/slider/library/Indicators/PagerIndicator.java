// Stand-in for the slider library's page indicator (served only as an AAR).
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {
    public PagerIndicator(Context context) {
        super(context);
    }
}
