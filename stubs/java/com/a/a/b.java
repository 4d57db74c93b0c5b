// Stand-in for the HTTP library's response cache under the name the code uses: answers kept by
// URL for requests that ask to be cached.
package com.a.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b {
    private final Map<String, a> entries = new ConcurrentHashMap<>();

    /** One kept answer. */
    public static class a {
        public final byte[] data;
        public final Map<String, String> headers;

        public a(byte[] data, Map<String, String> headers) {
            this.data = data;
            this.headers = headers;
        }
    }

    public void put(String url, a entry) {
        if (entry != null) entries.put(url, entry);
    }

    public a get(String url) {
        return entries.get(url);
    }

    /** Empties the cache. */
    public void b() {
        entries.clear();
    }
}
