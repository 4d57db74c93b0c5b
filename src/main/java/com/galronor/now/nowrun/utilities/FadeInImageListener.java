/*
 * Image-loader listener that fades an image in over 500 ms the first time its URI finishes
 * loading, and shows later loads of the same URI without animation. The record of URIs is one
 * static list shared by every instance for the life of the process.
 */
package com.galronor.now.nowrun.utilities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FadeInImageListener extends SimpleImageLoadingListener {
    /**
     * Each contains and add call is synchronized on its own. Nothing in this class removes
     * entries.
     */
    static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Null results are neither animated nor recorded, so the next successful load of that URI
        // still fades in.
        if (bitmap != null) {
            ImageView imageView = (ImageView) view;
            if (!loadedUris.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
            }
        }
    }
}
