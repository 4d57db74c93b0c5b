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
import com.google.maps.android.clustering.ClusterManager.OnClusterClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final List<Marker> drawn = new ArrayList<>();
    private boolean added;

    /**
     * The context and manager are ignored here.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
        this.map = map;
    }

    /** Starts drawing. */
    public void onAdd() {
        added = true;
    }

    /** Stops drawing and removes what it drew. */
    public void onRemove() {
        added = false;
        for (Marker marker : drawn) marker.remove();
        drawn.clear();
    }

    /**
     * This setter and the three below ignore their argument, unlike the library's renderer, which
     * keeps the listener and calls it on taps.
     */
    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
    }

    /** Sets up an item's marker. */
    public void onBeforeClusterItemRendered(T item, MarkerOptions options) {
    }

    /** Sets up a cluster's marker. */
    public void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions options) {
    }

    /** Whether the cluster is drawn as one marker. */
    public boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    public void render(Collection<Cluster<T>> clusters) {
        // Removes and redraws every marker at once on the calling thread, unlike the library,
        // which renders in the background and reuses and animates markers.
        for (Marker marker : drawn) marker.remove();
        drawn.clear();
        if (!added) return;
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                drawn.add(map.addMarker(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    drawn.add(map.addMarker(options));
                }
            }
        }
    }
}
