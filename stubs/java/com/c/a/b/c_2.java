// Stand-in for the image loader's display options under the name the code uses (no registry
// serves these names): what to show while loading, for an empty URI and on failure, and
// whether to keep the image in memory.
package com.c.a.b;

import android.graphics.drawable.Drawable;

public class c_2 {
    final int imageOnLoading, imageForEmptyUri, imageOnFail;
    final Drawable drawableOnLoading;
    final boolean cacheInMemory;
    final com.c.a.b.c.c_2 displayer;

    c_2(a_2 builder) {
        imageOnLoading = builder.a;
        imageForEmptyUri = builder.b;
        imageOnFail = builder.c;
        drawableOnLoading = builder.d_3;
        cacheInMemory = builder.h;
        displayer = builder.q;
    }

    /** Builds display options. */
    public static class a_2 {
        /** Drawable resources shown while loading, for an empty URI and on failure (0 none). */
        public int a, b, c;
        public Drawable d_3;
        /** Keep in memory; keep on disk; honour EXIF rotation. */
        public boolean h, i, m;
        /** How the bitmap is put in the view. */
        public com.c.a.b.c.c_2 q = new com.c.a.b.c.c_2();

        public a_2() {
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
