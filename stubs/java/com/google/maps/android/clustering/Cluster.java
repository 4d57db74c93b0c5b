// Stand-in for the maps utility library's Cluster: items close
// together.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {
    final List<T> items = new ArrayList<>();

    /** The items. */
    public Collection<T> getItems() {
        return items;
    }

    /** How many. */
    public int getSize() {
        return items.size();
    }

    /**
     * Mean of the item positions here, NaN when empty, unlike the library's algorithm-given
     * centre.
     */
    public LatLng getPosition() {
        double lat = 0, lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lng / items.size());
    }
}
