// Stand-in for the slider library's slide (served only as an AAR):
// one image, with a description.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;

public class BaseSliderView {
    /** How the image fills the slide. */
    public enum ScaleType {
        a, b, c
    }

    final Context context;
    String url;
    /** Description. */
    public String description;
    public BaseSliderView.ScaleType scaleType = BaseSliderView.ScaleType.a;

    public BaseSliderView(Context context) {
        this.context = context;
    }

    /** The image's URL. */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
