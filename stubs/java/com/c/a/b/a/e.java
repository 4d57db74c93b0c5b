// Stand-in for the image loader's image size under the name the code uses.
package com.c.a.b.a;

public class e {
    public final int width, height;

    public e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
