/*
 * Posts the participant's position during an event for a limited window. Each start reads the
 * event in progress and either connects the fused-location client or, if it is already connected,
 * calls configListener directly; onConnected calls configListener otherwise. Each fix under 100 m
 * accuracy is posted to the participant geolocation endpoint, logged, stored as a TrackEvent when
 * an event is running, and saved as the last location. The success callback marks the most
 * recently stored TrackEvent as sent. A Handler posted in onCreate stops the service 240000 ms
 * (four minutes) after creation.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.data.TrackEvent;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;

/**
 * Acts as the ResultCallback of its own requests, so server responses come back to onError and
 * onSuccess below.
 */
public class LocalizacionServiceGeofences extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback {

    /**
     * One per instance, built with this instance's callbacks, so a recreated service hears its own
     * connection. The request is static, so a recreated instance reuses it.
     */
    private GoogleApiClient apiClient;
    private static LocationRequest locationRequest;

    private PowerManager.WakeLock wakeLock;

    private Evento currentEvent;
    private Modalidad currentModalidad;
    /**
     * 0 when no event is in progress; it is sent as id_evento with each fix.
     */
    private int eventId = 0;
    /**
     * Most recent TrackEvent saved by onLocationChanged; onSuccess updates whichever one it holds
     * when a response arrives.
     */
    private TrackEvent lastTrack = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Localizacion", "onCreate");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired with a 60000 ms timeout in onStartCommand and released in onDestroy if it is
        // still held.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My wakelook_");

        if (apiClient == null) {
            Log.d("Localizacion", "CREO API CLIENT");
            apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }  else {
            Log.d("Localizacion", "NO CREO API CLIENT");
        }

        // The Handler is created on the thread that runs onCreate; the stop fires four minutes
        // after creation, however many starts came in between.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                stopSelf();
            }
        }, 240000);
    }


    @Override
    public void onDestroy() {
        // The updates are removed and this instance's client is disconnected.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }
        Log.d("Localizacion", "onDestroy");
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Timed acquire, released automatically after 60000 ms if onDestroy has not already
        // released it.
        wakeLock.acquire(60000);

        // The event is looked up again on each start; the modalidad is loaded only when an event
        // is in progress, so it keeps any earlier value otherwise.
        currentEvent = Evento.getEventoEnCurso(this);
        if (currentEvent != null) {
            currentModalidad = Modalidad.getModalidad(this, currentEvent.getIdModalidad());
        }
        eventId = currentEvent == null ? 0 : currentEvent.getId();

        // When isConnected() is false, the listener is set up later from onConnected; otherwise it is set up
        // right away.
        if (!apiClient.isConnected()) {
            Log.d("Localizacion", "mGoogleApiClient.connect()");
            apiClient.connect();
        } else {
            configListener();
        }

        return START_STICKY;
    }

    private void configListener() {

        Log.d("Localizacion", "configListener");

        // Being static, the request is built once per process and reused by every later instance
        // and call.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);
            Log.d("Localizacion", "CREO LISTENER");
        } else {
            Log.d("Localizacion", "NO CREO LISTENER");
        }

        // Only the fine permission is checked, so with coarse permission alone no updates are
        // requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        configListener();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("Localizacion", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("Localizacion", "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d("Localizacion", "LOCALIZACIONES: velocidad: " + location.getSpeed() + " precisión: " + location.getAccuracy() + " Altitud: " + location.getAltitude());
        // Fixes with an accuracy radius of 100 m or more are ignored entirely: nothing is posted,
        // logged or stored.
        if (location.getAccuracy() < 100) {
            int porcentajeBateria = Utility.getBatteryLevel(this);

            float speed;

            // A reported speed of 0 falls back to Utility.computeSpeed, so a stationary-looking
            // fix can still post a computed speed.
            if (location.getSpeed() != 0) {
                speed = location.getSpeed();
            } else {
                speed = Utility.computeSpeed(this, location);
            }

            // Altitude is truncated to an int, for example 123.9 becomes 123, and time_stamp is
            // the fix time in milliseconds.
            GsonRequest<ResponseBase<Object>> myReq = new GsonRequest<>(
                    Constants.Endpoints.UpdateParticipantGeolocation.url,
                    new String[]{
                            "dni_participante",
                            "id_modalidad",
                            "id_participante",
                            "id_evento",
                            "latitud",
                            "longitud",
                            "altitud",
                            "velocidad",
                            "precision",
                            "bateria",
                            "track",
                            "time_stamp"
                    },
                    new String[]{
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                            currentEvent == null ? "0" : String.valueOf(currentEvent.getIdModalidad()),
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                            String.valueOf(eventId),
                            String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()),
                            String.valueOf((int) location.getAltitude()),
                            String.valueOf(Utility.roundFloat(speed, 2)),
                            String.valueOf(location.getAccuracy()),
                            String.valueOf(porcentajeBateria),
                            "0",
                            String.valueOf(location.getTime())
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType());

            // Routes the response to onSuccess or onError on this service.
            myReq.listener = this;
            RequestManager.getRequestQueue(this).add(myReq);

            // One log entry is saved for each accepted fix.
            new LogEntry("Localizacion Geofence").save(this);

            if (currentEvent != null) {
                // The TrackEvent stores the raw reported speed rather than the fallback; its last
                // flag is the negation of isRegistrarTrack, or false when no modalidad was loaded.
                lastTrack = new TrackEvent(location.getTime(), currentEvent != null ? currentEvent.getIdModalidad() : 0, location.getLatitude(), location.getLongitude(), location.getSpeed(), (int) location.getAltitude(), currentModalidad != null ? !currentModalidad.isRegistrarTrack() : false);
                try {
                    lastTrack.save(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            Utility.saveLocation(this, location);

        }
    }


    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onSuccess(Object response) {
        ResponseBase<Object> event = (ResponseBase<Object>) response;
        // A response code of 0 counts as success; any other code leaves the stored TrackEvent
        // unmarked.
        if (event != null && event.codigo == 0) {
            if (lastTrack != null) {
                lastTrack.sent = true;
                try {
                    lastTrack.save(LocalizacionServiceGeofences.this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
