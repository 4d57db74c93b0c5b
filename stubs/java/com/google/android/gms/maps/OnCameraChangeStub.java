// Part of the maps stand-in: what GoogleMap.setOnCameraChangeListener hands its delegate, passing
// each camera move on to the listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IOnCameraChangeListener;
import com.google.android.gms.maps.model.CameraPosition;

public class OnCameraChangeStub implements IOnCameraChangeListener {
    private final GoogleMap.OnCameraChangeListener listener;

    public OnCameraChangeStub(GoogleMap.OnCameraChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        listener.onCameraChange(position);
    }
}
