// Stand-in for the HTTP library's parsed response under the name the code uses: either a result
// with its cache entry, or an error.
package com.a.a;

public class n<T> {
    public final T a;
    public final b.a b;
    public final s c;

    public n(T result, b.a cacheEntry) {
        this.a = result;
        this.b = cacheEntry;
        this.c = null;
    }

    private n(s error) {
        this.a = null;
        this.b = null;
        this.c = error;
    }

    public static <T> n<T> a(s error) {
        return new n<>(error);
    }

    public boolean isSuccess() {
        return c == null;
    }
}
