/*
 * Started service that reports one position fix per start command for the event in progress and
 * records it locally. onCreate builds a GoogleApiClient held in a static field. onStartCommand
 * loads the event and its Modalidad, resets the best fix, and connects or registers for updates.
 * onLocationChanged picks the most accurate fix, posts it to the participant geolocation endpoint,
 * saves a TrackEvent and may run SyncTask. Because the service is the request's listener,
 * onResponse marks the stored TrackEvent as sent when the server answers with codigo 0.
 */
package com.galronor.now.nowrun.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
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
import com.galronor.now.nowrun.utilities.SyncTask;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;

public class LocalizacionService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback {

    /**
     * Static, so the connected client outlives the service instance: onDestroy removes updates but
     * does not disconnect, and the next onStartCommand finds the client connected and registers
     * directly.
     */
    private static GoogleApiClient apiClient;
    private static LocationRequest locationRequest;
    private Location lastLocation = null;
    /**
     * Counts fixes handled by this instance; unlike lastLocation it is not reset by
     * onStartCommand, only by a new instance.
     */
    private int contador = 0;
    private Evento evento;
    /**
     * Event id captured at start; the request sends this value even though evento is reloaded
     * before sending.
     */
    private int eventoId = 0;
    private long frecuenciaLoc = 0;
    /**
     * Last TrackEvent saved; onResponse updates whichever record this holds when the reply
     * arrives.
     */
    private TrackEvent registro = null;
    private Modalidad modalidad;

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Localizacion", "onCreate");

        if (apiClient == null) {
            Log.d("Localizacion", "CREO API CLIENT");
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        } else {
            Log.d("Localizacion", "NO CREO API CLIENT");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        evento = Evento.getEventoEnCurso(this);

        if (evento != null) {
            modalidad = Modalidad.getModalidad(this, evento.getIdModalidad());
        }

        eventoId = evento == null ? 0 : evento.getId();

        // Each start discards the previous best fix, so the next report uses only fixes received
        // after this call.
        frecuenciaLoc = 0;
        lastLocation = null;

        Log.d("Localizacion", "onStartCommand, frecuncia loc: " + frecuenciaLoc);

        if (!apiClient.isConnected()) {
            Log.d("Localizacion", "mGoogleApiClient.connect()");
            apiClient.connect();
        } else {
            requestLocationUpdates();
        }


        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here, so a restart with a null intent takes the same path.
        return Service.START_STICKY;
    }

    private void requestLocationUpdates() {
        Log.d("Localizacion", "configListener");
        String message = "NO CREO LISTENER";
        if (locationRequest == null) {
            message = "CREO LISTENER";
            locationRequest = LocationRequest.create();
            // PRIORITY_HIGH_ACCURACY
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            // 1000 ms between fixes; these values are set only when the shared request is first
            // created.
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
        }
        Log.d("Localizacion", message);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("Localizacion", "onConnected, frecuncia loc: " + frecuenciaLoc);

        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Localizacion", "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("Localizacion", "LOCALIZACIONES: velocidad: " + location.getSpeed() + " precisión: " + location.getAccuracy() + " Altitud: " + location.getAltitude());
        if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
            lastLocation = location;
        }

        // The gate opens after five earlier fixes, or when the best fix is under 100 m with
        // nonzero speed, or when frecuenciaLoc is nonzero.
        if (contador >= 5 || lastLocation.getAccuracy() < 100 && lastLocation.getSpeed() != 0 || frecuenciaLoc != 0) {

            if (frecuenciaLoc == 0) {
                if (apiClient != null && apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
            }

            int bateria = Utility.getBatteryLevel(this);
            // Reloaded here for id_modalidad and the TrackEvent, while id_evento keeps the id
            // captured in onStartCommand.
            evento = Evento.getEventoEnCurso(this);

            float velocidad;
            if (lastLocation.getSpeed() != 0) {
                velocidad = lastLocation.getSpeed();
            } else {
                velocidad = Utility.computeSpeed(this, lastLocation);
            }

            GsonRequest<ResponseBase<Object>> peticion = new GsonRequest<>(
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
                            evento == null ? "0" : String.valueOf(evento.getIdModalidad()),
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                            String.valueOf(eventoId),
                            String.valueOf(frecuenciaLoc == 0 ? lastLocation.getLatitude() : location.getLatitude()),
                            String.valueOf(frecuenciaLoc == 0 ? lastLocation.getLongitude() : location.getLongitude()),
                            String.valueOf((int) (frecuenciaLoc == 0 ? lastLocation.getAltitude() : location.getAltitude())),
                            String.valueOf(Utility.roundFloat(velocidad, 2)),
                            String.valueOf(frecuenciaLoc == 0 ? lastLocation.getAccuracy() : location.getAccuracy()),
                            String.valueOf(bateria),
                            "0",
                            String.valueOf(lastLocation.getTime()),
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType()
            );
            // Makes this service the request's ResultCallback, which is how onResponse can flag
            // the TrackEvent saved below.
            peticion.listener = this;
            Log.d("Localizacion", "LOCALIZACIONES BUENA: velocidad: " + lastLocation.getSpeed() + " velocidad calculada: " + velocidad + " precisión: " + lastLocation.getAccuracy() + " Altitud: " + lastLocation.getAltitude());
            RequestManager.getRequestQueue(this).add(peticion);
            new LogEntry("Localizacion normal").save(this);

            if (evento != null) {
                // A record is saved only when an event is in progress; otherwise registro keeps
                // its previous value.
                registro = new TrackEvent(
                        lastLocation.getTime(),
                        evento == null ? 0 : evento.getIdModalidad(),
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        lastLocation.getSpeed(),
                        (int) lastLocation.getAltitude(),
                        modalidad != null && !modalidad.isRegistrarTrack());

                try {
                    // A SQLException only prints a stack trace; the sync and the location save
                    // still run.
                    registro.save(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (modalidad == null || modalidad.isRegistrarTrack()) {
                    try {
                        new SyncTask().sync(this);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            Utility.saveLocation(this, lastLocation);
            if (frecuenciaLoc == 0) {
                stopSelf();
            }
        }
        contador++;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Localizacion", "onConnectionFailed");
    }

    @Override
    public void onDestroy() {
        // Only removes updates; the static client stays connected for the next start.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        Log.d("Localizacion", "onDestroy");
    }

    @Override
    public void onError(VolleyError requestError) {

    }

    @Override
    public void onResponse(Object response) {
        ResponseBase responseBase = (ResponseBase) response;
        // codigo 0 is read as success; any other code, or a null response, leaves the record
        // unsent.
        if (responseBase != null && responseBase.codigo == 0) {
            if (registro != null) {
                registro.sent = true;

                try {
                    registro.save(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
