/*
 * Runs as a JobScheduler job that takes one position fix and reports it. onStartJob loads the
 * event in progress and connects a GoogleApiClient held in a static field; onConnected, or the
 * already-connected path, then registers for high-accuracy updates. onLocationChanged keeps the
 * most accurate fix until it is good enough. The chosen fix is sent with battery level, speed and
 * participant ids to the participant geolocation endpoint through RequestManager and stored with
 * Utility.saveLocation. When frecuenciaLoc is 0, updates are then removed and the job is finished.
 */
package com.galronor.now.nowrun.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

public class LocalizacionJobService extends JobService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so the client and the request survive across job runs in the same process; each is
     * created once and then reused.
     */
    private static GoogleApiClient apiClient;
    private static LocationRequest locationRequest;
    /**
     * Fix with the smallest accuracy radius seen so far.
     */
    private Location mejorLocalizacion = null;
    private long frecuenciaLoc = 0;
    private GsonRequest<ResponseBase<Object>> peticion;
    private Evento evento;
    /**
     * Number of fixes handled before the current one; it rises only after each callback has run.
     */
    private int contador = 0;
    /** The running job, finished once its fix is sent. */
    private JobParameters jobParameters;

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("Localizacion", "LOCALIZACIONES: velocidad: " + location.getSpeed() + " precisión: " + location.getAccuracy());
        // A lower getAccuracy means a tighter radius, so a 20 m fix replaces a 35 m one, while a
        // 50 m fix does not.
        if (mejorLocalizacion == null || location.getAccuracy() < mejorLocalizacion.getAccuracy()) {
            mejorLocalizacion = location;
        }

        // && binds tighter than ||. The fix is reported once five earlier fixes have arrived, or
        // when the best fix is under 100 m with nonzero speed, or when frecuenciaLoc is nonzero.
        // For example, a first fix of 40 m at 1.2 m/s is sent at once, while fixes that all report
        // speed 0 wait until the sixth callback, when contador is 5.
        if (contador >= 5 || mejorLocalizacion.getAccuracy() < 100 && mejorLocalizacion.getSpeed() != 0 || frecuenciaLoc != 0) {
            if (frecuenciaLoc == 0) {
                if (apiClient != null && apiClient.isConnected()) {
                    // Stops further callbacks before the request is built, so one job sends one
                    // fix.
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
            }

            int bateria = Utility.getBatteryLevel(this);

            float velocidad;
            // A reported speed of 0 is replaced by Utility.computeSpeed applied to the best fix.
            if (mejorLocalizacion.getSpeed() != 0) {
                velocidad = mejorLocalizacion.getSpeed();
            } else {
                velocidad = Utility.computeSpeed(this, mejorLocalizacion);
            }

            // Names and values are matched by position. With no event in progress, both event
            // fields are "0". With frecuenciaLoc 0, the best fix supplies position, speed and
            // accuracy rather than the current one.
            peticion = new GsonRequest<>(
                    Constants.Endpoints.UpdateParticipantGeolocation.url,
                    new String[]{
                            "dni_participante",
                            "id_modalidad",
                            "id_participante",
                            "id_evento",
                            "latitud",
                            "longitud",
                            "velocidad",
                            "precision",
                            "bateria"
                    },
                    new String[]{
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                            evento == null ? "0" : String.valueOf(evento.getIdModalidad()),
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                            evento == null ? "0" : String.valueOf(evento.getId()),
                            String.valueOf(frecuenciaLoc == 0 ? mejorLocalizacion.getLatitude() : location.getLatitude()),
                            String.valueOf(frecuenciaLoc == 0 ? mejorLocalizacion.getLongitude() : location.getLongitude()),
                            String.valueOf(frecuenciaLoc == 0 ? Utility.roundFloat(velocidad, 2) : Utility.roundFloat(location.getSpeed(), 2)),
                            String.valueOf(frecuenciaLoc == 0 ? mejorLocalizacion.getAccuracy() : location.getAccuracy()),
                            String.valueOf(bateria)
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType()
            );
            Log.d("Localizacion", "LOCALIZACIONES BUENA: velocidad: " + mejorLocalizacion.getSpeed() +  " velocidad calculada: " + velocidad + " precisión: " + mejorLocalizacion.getAccuracy());
            RequestManager.addRequest(this, peticion);

            Utility.saveLocation(this, mejorLocalizacion);

            if (frecuenciaLoc == 0) {
                // Passing false tells JobScheduler that no reschedule is needed; this closes the
                // job that onStartJob kept open by returning true.
                jobFinished(jobParameters, false);
                stopSelf();
            }
        }
        contador++;

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;
        evento = Evento.getEventoEnCurso(this);

        if (apiClient == null) {
            Log.d("job", "CREO API CLIENT");
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        } else {
            Log.d("job", "NO CREO API CLIENT");
        }

        if (!apiClient.isConnected()) {
            Log.d("Localizacion", "mGoogleApiClient.connect()");
            apiClient.connect();
        } else {
            requestLocationUpdates();
        }

        // true tells JobScheduler that the fix is still being sought; jobFinished ends the job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    private void requestLocationUpdates() {
        Log.d("job", "configListener");
        String message = "NO CREO LISTENER";
        if (locationRequest == null) {
            message = "CREO LISTENER";
            locationRequest = LocationRequest.create();
            // PRIORITY_HIGH_ACCURACY
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            // A 1 ms interval and fastest interval ask for fixes as often as the provider can
            // deliver them; these values are set only when the shared request is first created.
            locationRequest.setInterval(1L);
            locationRequest.setFastestInterval(1L);
        }
        Log.d("job",message);

        // Without fine location permission no updates are registered, so onLocationChanged does
        // not run and jobFinished is not reached from this class.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }
}
