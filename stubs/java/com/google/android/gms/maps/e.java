// Stand-in for the maps library's OnMapReadyCallback under the name the code uses.
package com.google.android.gms.maps;

public interface e {
    void a(c_2 map);
}
