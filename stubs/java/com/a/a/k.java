// Stand-in for the HTTP library's parse error under the name the code uses: the answer came but
// could not be read.
package com.a.a;

public class k extends s {
    public k(Throwable cause) {
        super(cause);
    }
}
