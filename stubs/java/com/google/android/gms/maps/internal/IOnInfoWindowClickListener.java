// Stand-in for the maps library's internal info-window-click listener that the map's delegate
// takes.
package com.google.android.gms.maps.internal;

public interface IOnInfoWindowClickListener {
    void onInfoWindowClick(Object marker);
}
