// Stand-in for the maps library's camera-change adapter under the name the code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.aa;
import com.google.android.gms.maps.model.CameraPosition;

public class n implements aa {
    private final GoogleMap.OnCameraChangeListener listener;

    public n(GoogleMap.OnCameraChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(CameraPosition position) {
        listener.onCameraChange(position);
    }
}
