/*
 * Turns a bitmap into Base64 text of a lossless PNG after shrinking it, so that a landscape or
 * square image is at most 200 pixels wide and a portrait image at most 200 pixels tall.
 * encodeToBase64 calls scaleDown, which works out the target size and calls resize only when the
 * image has to shrink. resize recycles its input, so after a shrink the caller's bitmap can no
 * longer be drawn.
 */
package com.galronor.now.nowrun.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class BitmapEncoder {
    /**
     * Scales by targetWidth/width and targetHeight/height on a matrix, so 800x600 to 200x150 uses
     * 0.25 on both axes. Filtering is off, so pixels are sampled without smoothing.
     */
    private static Bitmap resize(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) targetWidth) / ((float) width), ((float) targetHeight) / ((float) height));
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // The source is recycled here, so the bitmap passed to encodeToBase64 becomes unusable
        // whenever it was shrunk. It stays usable when scaleDown returns it unchanged.
        bitmap.recycle();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resizedBitmap, "resizedBitmap");
        return resizedBitmap;
    }

    public static String encodeToBase64(Bitmap bitmap) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Bitmap scaled = scaleDown(bitmap);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The quality argument has no effect on PNG, which is lossless.
        scaled.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // Base64.DEFAULT inserts line breaks into long output.
        String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(encoded, "Base64.encodeToString(by…eArray(), Base64.DEFAULT)");
        return encoded;
    }

    // Scales the bitmap down so that its longer side is at most 200 pixels
    private static Bitmap scaleDown(Bitmap bitmap) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newHeight;
        int newWidth;
        if (width > height && width > 200) {
            // Keeps the aspect ratio with truncation: 800x600 gives 600*200/800 = 150, so the
            // result is 200x150.
            newHeight = (int) (height * 200.0f / width);
            newWidth = 200;
        } else {
            newWidth = width;
            newHeight = height;
        }
        // A landscape image with width at most 200 fails this test and falls through to be
        // returned unchanged.
        if (height + 1 > width || 200 < width) {
            if (width < height && height > 200) {
                // For portrait images: 300x1000 gives 300*200/1000 = 60, so the result is 60x200.
                newWidth = (int) (width * 200.0f / height);
                newHeight = 200;
            }
            // A portrait image with height at most 200 fails this test and is returned unchanged
            // below.
            if (width + 1 > height || 200 < height) {
                if (width == height && width > 200) {
                    newWidth = 200;
                    newHeight = 200;
                }
                if (width == height && width <= 200) {
                    return bitmap;
                }
                return resize(bitmap, newWidth, newHeight);
            }
            return bitmap;
        }
        return bitmap;
    }
}
