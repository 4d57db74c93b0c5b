// Stand-in for the image loader's scale type under the name the code uses: fit inside, or crop.
package com.c.a.b.a;

public enum h {
    a, b
}
