// Stand-in for the image loader under the name the code uses (no registry serves these names):
// reads an http(s), file or content image on a worker thread and shows it in the view on the
// main thread.
package com.c.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d_2 {
    private static d_2 instance;

    /** The configuration. */
    public static class Configuration {
        /** Options used when the caller gives none. */
        public c_2 r = new c_2.a_2().a();
    }

    public final Configuration b = new Configuration();
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized d_2 a() {
        if (instance == null) instance = new d_2();
        return instance;
    }

    /** Checks that the loader is set up; the stand-in always is. */
    public void b() {
    }

    /** Shows the image of the URI in the view. */
    public void a(final String uri, final ImageView view, c_2 options, final com.c.a.b.f.a_2 listener) {
        final c_2 opts = options == null ? b.r : options;
        if (uri == null || uri.isEmpty()) {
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
                    if (opts.imageOnFail != 0) view.setImageResource(opts.imageOnFail);
                    return;
                }
                if (opts.cacheInMemory) memory.put(uri, bitmap);
                show(uri, view, bitmap, opts, listener);
            });
        });
    }

    /** Loads the image of the URI, scaled to the target's size, for the listener alone; a failure goes to its failure hook. */
    public void a(final String uri, final com.c.a.b.e.c_2 target, c_2 options, final com.c.a.b.f.c_2 listener) {
        workers.execute(() -> {
            Bitmap bitmap = read(null, uri);
            final Bitmap scaled = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, target.size.width, target.size.height, true);
            main.post(() -> {
                if (scaled == null) listener.b(uri, null);
                else listener.a(uri, null, scaled);
            });
        });
    }

    private void show(String uri, ImageView view, Bitmap bitmap, c_2 options, com.c.a.b.f.a_2 listener) {
        options.displayer.display(bitmap, view);
        if (listener != null) listener.a(uri, view, bitmap);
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
