// Stand-in for the HTTP library's error type under the name the code uses (no registry serves
// these names): why a request failed, with the answer when the server gave one.
package com.a.a;

import com.network.request.RequestError;

public class s extends RequestError {
    /** The server's answer, when the failure was an HTTP error status; else null. */
    public final i networkResponse;

    public s() {
        this((String) null);
    }

    public s(String message) {
        super(message);
        networkResponse = null;
    }

    public s(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public s(i response) {
        super("HTTP " + response.a);
        networkResponse = response;
    }
}
