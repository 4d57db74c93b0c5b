// Stand-in for an unknown library's request error (no registry serves it): the error type that
// some result callbacks take; the HTTP stand-in's errors are of this type.
package com.network.request;

import com.android.volley.VolleyError;

public class RequestError extends VolleyError {
    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
