// Stand-in for the maps library's camera-change delegate under the name the code uses.
package com.google.android.gms.maps.a;

import com.google.android.gms.maps.model.CameraPosition;

public interface aa {
    void a(CameraPosition position);
}
