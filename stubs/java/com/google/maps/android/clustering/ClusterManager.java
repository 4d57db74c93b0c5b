// Stand-in for the maps utility library's ClusterManager: groups
// the items that lie close together at the camera's zoom, and has its renderer draw them.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
    /** Hears a cluster tapped. */
    public interface OnClusterClickListener<T extends ClusterItem> {
    }

    /** Hears a cluster's info window tapped. */
    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
    }

    /** Hears an item tapped. */
    public interface OnClusterItemClickListener<T extends ClusterItem> {
    }

    /** Hears an item's info window tapped. */
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
    }

    /** Markers drawn for the items and for the clusters. */
    public static class Markers {
        final List<Marker> markers = new ArrayList<>();

        /** Removes them all. */
        public void clear() {
            for (Marker marker : markers) marker.remove();
            markers.clear();
        }
    }

    /** The items. */
    public static class Items<T> {
        final List<T> items = new ArrayList<>();

        /** Adds items. */
        public void addItems(Collection<T> added) {
            items.addAll(added);
        }
    }

    final GoogleMap map;
    public final Markers markers = new Markers();
    public final Markers clusterMarkers = new Markers();
    public final Items<T> algorithm = new Items<>();
    public final ReadWriteLock algorithmLock = new ReentrantReadWriteLock();
    public DefaultClusterRenderer<T> renderer;
    public ClusterManager.OnClusterItemClickListener<T> onClusterItemClickListener;
    public ClusterManager.OnClusterInfoWindowClickListener<T> onClusterInfoWindowClickListener;
    public ClusterManager.OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;
    public ClusterManager.OnClusterClickListener<T> onClusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** Groups the items again and redraws them. */
    public void cluster() {
        // Items are grouped by grid cells of about 100 pixels at the current zoom, and grouped at
        // once on the calling thread, unlike the library, which clusters on a background task. At
        // zoom 10, cell = 100 / (256 * 1024) * 360 ≈ 0.137 degrees, and items in one such cell
        // share a cluster.
        double cell = 100.0 / (256 * Math.pow(2, map.getCameraPosition().zoom)) * 360;
        Map<String, Cluster<T>> clusters = new LinkedHashMap<>();
        algorithmLock.readLock().lock();
        try {
            for (T item : algorithm.items) {
                String key = Math.floor(item.getPosition().latitude / cell) + ":" + Math.floor(item.getPosition().longitude / cell);
                clusters.computeIfAbsent(key, k -> new Cluster<>()).items.add(item);
            }
        } finally {
            algorithmLock.readLock().unlock();
        }
        renderer.render(clusters.values());
    }

    /** Reclusters on each camera move. */
    @Override
    public void onCameraChange(CameraPosition position) {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Always false here, so taps are never routed to cluster or item listeners, unlike the
        // library, which passes them to its marker collections.
        return false;
    }
}
