// Stand-in for the image loader's display options (part of the ImageLoader stand-in): what to
// show while loading, for an empty URI and on failure, and whether to keep the image in memory.
package com.nostra13.universalimageloader.core;

import android.graphics.drawable.Drawable;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class DisplayImageOptions {
    final int imageOnLoading, imageForEmptyUri, imageOnFail;
    final Drawable drawableOnLoading;
    final boolean cacheInMemory;
    final SimpleBitmapDisplayer displayer;

    /**
     * cacheOnDisk and considerExifParams are not carried into the options, so they have no effect
     * here, unlike the library, which honours both.
     */
    DisplayImageOptions(Builder builder) {
        imageOnLoading = builder.imageResOnLoading;
        imageForEmptyUri = builder.imageResForEmptyUri;
        imageOnFail = builder.imageResOnFail;
        drawableOnLoading = builder.imageOnLoading;
        cacheInMemory = builder.cacheInMemory;
        displayer = builder.displayer;
    }

    /** Builds display options. */
    public static class Builder {
        /** Drawable resources shown while loading, for an empty URI and on failure (0 none). */
        public int imageResOnLoading, imageResForEmptyUri, imageResOnFail;
        public Drawable imageOnLoading;
        /** Keep in memory; keep on disk; honour EXIF rotation. */
        public boolean cacheInMemory, cacheOnDisk, considerExifParams;
        /** How the bitmap is put in the view. */
        public SimpleBitmapDisplayer displayer = new SimpleBitmapDisplayer();

        public Builder() {
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
