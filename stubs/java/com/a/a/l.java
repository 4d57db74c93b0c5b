// Stand-in for the HTTP library's request under the name the code uses (no registry serves
// these names): what to send, and where its parsed answer or error goes.
package com.a.a;

import java.util.Collections;
import java.util.Map;

public abstract class l<T> {
    /** 0 GET, 1 POST. */
    public final int method;
    public final String url;
    /** Whether the answer may be kept in the queue's cache. */
    public boolean f = true;
    /** The retry policy. */
    public d i = new d(2500, 1, 1f);
    /** Requests with the same tag are cancelled together. */
    public Object tag;
    volatile boolean canceled;

    public l(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Parses the network answer. */
    public abstract n<T> a(i response);

    /** The headers to send. */
    public Map<String, String> a() {
        return Collections.emptyMap();
    }

    /** Receives the parsed answer, on the main thread. */
    public abstract void a(T response);

    /** Receives an error, on the main thread. */
    public void b(s error) {
    }

    /** The form parameters of a POST; null for none. */
    public Map<String, String> c() {
        return null;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
