// Stand-in for the image loader's target without a view under the name the code uses: the
// bitmap is only handed to the listener, scaled to the size.
package com.c.a.b.e;

import com.c.a.b.a.e;
import com.c.a.b.a.h;

public class c_2 {
    public final String uri;
    public final e size;
    public final h scaleType;

    public c_2(String uri, e size, h scaleType) {
        this.uri = uri;
        this.size = size;
        this.scaleType = scaleType;
    }
}
