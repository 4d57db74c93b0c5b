// Part of the maps stand-in: the map's view, a plain background; a tap on a marker's place
// reaches the map's marker listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

final class MapView extends View {
    private final GoogleMap map;

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(Color.rgb(222, 236, 214));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        Marker marker = map.markerAt(event.getX(), event.getY(), getWidth(), getHeight());
        if (marker != null) return map.click(marker);
        return performClick();
    }
}
