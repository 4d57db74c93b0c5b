// Stand-in for the maps library's info-window-click delegate under the name the code uses.
package com.google.android.gms.maps.a;

public interface h {
    void a(Object marker);
}
