// Stand-in for Gson's syntax error under the name the code uses.
package com.google.gson;

public class q extends JsonParseException {
    public q(Throwable cause) {
        super(cause);
    }
}
