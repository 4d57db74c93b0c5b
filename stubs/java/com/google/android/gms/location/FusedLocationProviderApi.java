// Stand-in for Play services' fused location API (no registry serves it): fixes come from the
// framework LocationManager's GPS provider, on the main looper unless a looper is given.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> active = new IdentityHashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, Looper.getMainLooper());
    }

    /** Fixes come on the given looper's thread. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        removeLocationUpdates(client, listener);
        // A disconnected client's requests end: its next fix removes them instead of arriving.
        android.location.LocationListener adapter = location -> {
            if (client.isConnected()) listener.onLocationChanged(location);
            else removeLocationUpdates(client, listener);
        };
        active.put(listener, adapter);
        // Only the GPS provider and the request's interval are used here; the library's fused
        // provider also draws on other sources and honours priority and fastest interval.
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, adapter, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener adapter = active.remove(listener);
        if (adapter != null) manager(client).removeUpdates(adapter);
    }

    /** The last known fix. */
    @SuppressLint("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
