// Stand-in for Play services' geofencing API (no registry serves it): follows the framework
// LocationManager's GPS fixes and, when one crosses a geofence, sends the geofence's
// PendingIntent with the extras Play services writes.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, ParcelableGeofence> fences = new HashMap<>();
    private final Map<String, PendingIntent> intents = new HashMap<>();
    private final Map<String, Boolean> inside = new HashMap<>();
    private final Map<String, Integer> initialTriggers = new HashMap<>();
    private Context context;
    private android.location.LocationListener listener;

    /** Adds the request's geofences. */
    @SuppressLint("MissingPermission")
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        context = client.getContext().getApplicationContext();
        for (Object item : request.geofences) {
            ParcelableGeofence fence = (ParcelableGeofence) item;
            fences.put(fence.requestId, fence);
            intents.put(fence.requestId, intent);
            inside.remove(fence.requestId);
            initialTriggers.put(fence.requestId, request.initialTrigger);
        }
        // Always reports success with no cap on geofences, while the library refuses more than 100
        // per app; the updates started here are never stopped.
        if (listener == null) {
            listener = this::check;
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper());
        }
        return new PendingResult<>(new Status(0, null));
    }

    private void check(Location location) {
        Map<PendingIntent, List<ParcelableGeofence>> entered = new HashMap<>();
        Map<PendingIntent, List<ParcelableGeofence>> exited = new HashMap<>();
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        for (ParcelableGeofence fence : new ArrayList<>(fences.values())) {
            if (now > fence.expiresAt) {
                fences.remove(fence.requestId);
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
            boolean in = distance[0] <= fence.radius;
            Boolean was = inside.put(fence.requestId, in);
            PendingIntent intent = intents.get(fence.requestId);
            // Only enter and exit are handled; the library also offers a dwell transition with a
            // loitering delay.
            if (in && (was == null ? (initialTriggers.get(fence.requestId) & Geofence.GEOFENCE_TRANSITION_ENTER) != 0 : !was)
                    && (fence.transitions & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                entered.computeIfAbsent(intent, k -> new ArrayList<>()).add(fence);
            } else if (!in && Boolean.TRUE.equals(was) && (fence.transitions & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                exited.computeIfAbsent(intent, k -> new ArrayList<>()).add(fence);
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private void send(Map<PendingIntent, List<ParcelableGeofence>> crossings, int transition, Location location) {
        for (Map.Entry<PendingIntent, List<ParcelableGeofence>> crossing : crossings.entrySet()) {
            ArrayList<byte[]> serialized = new ArrayList<>();
            for (ParcelableGeofence fence : crossing.getValue()) serialized.add(fence.requestId.getBytes(StandardCharsets.UTF_8));
            Intent extras = new Intent()
                    .putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", serialized)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                crossing.getKey().send(context, 0, extras);
            } catch (PendingIntent.CanceledException ignored) {
                // The receiver is gone; nothing to tell.
            }
        }
    }
}
