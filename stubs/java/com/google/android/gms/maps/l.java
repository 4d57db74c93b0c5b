// Stand-in for the maps library's info-window-click adapter of a cluster manager, under the name
// the code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.h;

public class l implements h {
    private final com.google.maps.android.a.c_2<?> manager;

    public l(com.google.maps.android.a.c_2<?> manager) {
        this.manager = manager;
    }

    @Override
    public void a(Object marker) {
    }
}
