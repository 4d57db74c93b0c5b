// Part of the maps stand-in: the map of a map fragment, made when first asked for, under the
// name its caller uses, and its view.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

final class MapHolder {
    private MapView view;
    private GoogleMap googleMap;
    private c_2 map;

    View view(Context context) {
        view = new MapView(context);
        view.googleMap = googleMap;
        view.map = map;
        return view;
    }

    GoogleMap googleMap() {
        if (googleMap == null) googleMap = new GoogleMap();
        if (view != null) view.googleMap = googleMap;
        return googleMap;
    }

    c_2 map() {
        if (map == null) map = new c_2();
        if (view != null) view.map = map;
        return map;
    }
}
