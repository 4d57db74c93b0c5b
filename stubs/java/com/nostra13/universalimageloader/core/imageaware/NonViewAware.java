// Stand-in for the image loader's target without a view: the
// bitmap is only handed to the listener, scaled to the size.
package com.nostra13.universalimageloader.core.imageaware;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public class NonViewAware {
    public final String uri;
    public final ImageSize size;
    public final ViewScaleType scaleType;

    public NonViewAware(String uri, ImageSize size, ViewScaleType scaleType) {
        this.uri = uri;
        this.size = size;
        this.scaleType = scaleType;
    }
}
