// Part of the maps stand-in: the map of a map fragment, made when first asked for, and its view.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

final class MapHolder {
    private MapView view;
    private GoogleMap map;

    View view(Context context) {
        view = new MapView(context);
        view.map = map;
        return view;
    }

    GoogleMap map() {
        if (map == null) map = new GoogleMap();
        if (view != null) view.map = map;
        return map;
    }
}
