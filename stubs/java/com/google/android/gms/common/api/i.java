// Stand-in for Play services' result callback under the name the code uses.
package com.google.android.gms.common.api;

public interface i {
    void a(Result result);
}
