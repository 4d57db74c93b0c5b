// Stand-in for the maps utility library's DefaultClusterRenderer:
// draws one marker per cluster, or one per item where a cluster is not drawn as one.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final List<Marker> drawn = new ArrayList<>();
    private boolean added;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
        this.map = map;
    }

    /** Starts drawing. */
    public void a() {
        added = true;
    }

    /** Stops drawing and removes what it drew. */
    public void b() {
        added = false;
        for (Marker marker : drawn) marker.remove();
        drawn.clear();
    }

    public void a(ClusterManager.b_2<T> listener) {
    }

    public void a(ClusterManager.c_3<T> listener) {
    }

    public void a(ClusterManager.d<T> listener) {
    }

    public void a(ClusterManager.e<T> listener) {
    }

    /** Sets up an item's marker. */
    public void a(T item, MarkerOptions options) {
    }

    /** Sets up a cluster's marker. */
    public void a(Cluster<T> cluster, MarkerOptions options) {
    }

    /** Whether the cluster is drawn as one marker. */
    public boolean a(Cluster<T> cluster) {
        return cluster.c() > 4;
    }

    public void render(Collection<Cluster<T>> clusters) {
        for (Marker marker : drawn) marker.remove();
        drawn.clear();
        if (!added) return;
        for (Cluster<T> cluster : clusters) {
            if (a(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                a(cluster, options);
                drawn.add(map.addMarker(options));
            } else {
                for (T item : cluster.b()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    a(item, options);
                    drawn.add(map.addMarker(options));
                }
            }
        }
    }
}
