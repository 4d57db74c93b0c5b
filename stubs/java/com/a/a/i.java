// Stand-in for the HTTP library's network response under the name the code uses: status, body
// and headers of one answer.
package com.a.a;

import java.util.Map;

public class i {
    /** HTTP status code. */
    public final int a;
    /** Body bytes. */
    public final byte[] b;
    /** Response headers. */
    public final Map<String, String> c;

    public i(int statusCode, byte[] data, Map<String, String> headers) {
        this.a = statusCode;
        this.b = data;
        this.c = headers;
    }
}
