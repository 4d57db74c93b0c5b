// Stand-in for the image loader: reads an http(s), file or content image on a worker thread and
// shows it in the view on the main thread. The served jars (1.9.2 to 1.9.5) cancel one of two
// loads of the same URL, and the world map's clusters wait for both.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader instance;

    /** The configuration. */
    public static class Configuration {
        /** Options used when the caller gives none. */
        public DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().build();
    }

    public final Configuration configuration = new Configuration();
    /**
     * Holds at most 32 bitmaps, counted by entry, and nothing goes to disk, unlike the library,
     * which has a disk cache.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized ImageLoader getInstance() {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    /** Checks that the loader is set up; the stand-in always is. */
    public void checkConfiguration() {
    }

    /** Shows the image of the URI in the view. */
    public void displayImage(final String uri, final ImageView view, DisplayImageOptions options, final ImageLoadingListener listener) {
        final DisplayImageOptions opts = options == null ? configuration.defaultDisplayImageOptions : options;
        if (uri == null || uri.isEmpty()) {
            // The listener is not told and the view keeps its old image when no empty-URI image is
            // set. The library clears the view and reports completion with a null bitmap.
            if (opts.imageForEmptyUri != 0) view.setImageResource(opts.imageForEmptyUri);
            return;
        }
        Bitmap cached = memory.get(uri);
        if (cached != null) {
            show(uri, view, cached, opts, listener);
            return;
        }
        if (opts.imageOnLoading != 0) view.setImageResource(opts.imageOnLoading);
        else if (opts.drawableOnLoading != null) view.setImageDrawable(opts.drawableOnLoading);
        workers.execute(() -> {
            final Bitmap bitmap = read(view, uri);
            main.post(() -> {
                if (bitmap == null) {
                    // A failed load never reaches the listener here, unlike the library, which
                    // calls onLoadingFailed.
                    if (opts.imageOnFail != 0) view.setImageResource(opts.imageOnFail);
                    return;
                }
                if (opts.cacheInMemory) memory.put(uri, bitmap);
                show(uri, view, bitmap, opts, listener);
            });
        });
    }

    /** Loads the image of the URI, scaled to the target's size, for the listener alone; a failure goes to its failure hook. */
    public void displayImage(final String uri, final NonViewAware target, DisplayImageOptions options, final SimpleImageLoadingListener listener) {
        workers.execute(() -> {
            Bitmap bitmap = read(null, uri);
            // Stretches to exactly the target size, ignoring the scale type and aspect ratio,
            // unlike the library, which keeps the aspect ratio per scale type.
            final Bitmap scaled = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, target.size.width, target.size.height, true);
            main.post(() -> {
                if (scaled == null) listener.onLoadingFailed(uri, null);
                else listener.onLoadingComplete(uri, null, scaled);
            });
        });
    }

    private void show(String uri, ImageView view, Bitmap bitmap, DisplayImageOptions options, ImageLoadingListener listener) {
        options.displayer.display(bitmap, view);
        if (listener != null) listener.onLoadingComplete(uri, view, bitmap);
    }

    private static Bitmap read(View view, String uri) {
        try {
            Uri parsed = Uri.parse(uri);
            String scheme = parsed.getScheme() == null ? "file" : parsed.getScheme();
            InputStream in;
            if (scheme.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
            } else if (scheme.equals("file")) {
                in = new java.io.FileInputStream(parsed.getPath());
            } else {
                in = view.getContext().getContentResolver().openInputStream(parsed);
            }
            try (InputStream stream = in) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
