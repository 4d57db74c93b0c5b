// Stand-in for Gson's primitive helper under the name the code uses: hands on to the real jar.
package com.google.gson.internal;

public final class h {
    /** The wrapper type of a primitive type; any other type as it is. */
    public static <T> Class<T> a(Class<T> type) {
        return Primitives.wrap(type);
    }
}
