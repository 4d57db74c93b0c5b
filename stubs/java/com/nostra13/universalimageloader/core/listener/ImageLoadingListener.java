// Stand-in for the image loader's loading listener.
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Only one of the library's four callbacks.
 */
public interface ImageLoadingListener {
    /** The image loaded. */
    void onLoadingComplete(String uri, View view, Bitmap bitmap);
}
