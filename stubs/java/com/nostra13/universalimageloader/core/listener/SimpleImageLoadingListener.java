// Stand-in for the image loader's empty loading listener.
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * onLoadingFailed takes no failure reason here, unlike the library.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
    }

    /** The image failed to load. */
    public void onLoadingFailed(String uri, View view) {
    }
}
