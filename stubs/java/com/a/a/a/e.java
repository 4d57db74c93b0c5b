// Stand-in for the HTTP library's header parser under the name the code uses.
package com.a.a.a;

import com.a.a.b;
import com.a.a.i;

public class e {
    /** The cache entry for an answer. */
    public static b.a a(i response) {
        return new b.a(response.b, response.c);
    }
}
