/*
 * Keeps a fused-location subscription open while this foreground service runs. It reports each fix
 * with accuracy under 200 m to the participant geolocation endpoint. onCreate promotes the service
 * to the foreground, loads the event in progress and its modalidad, and builds the Google API
 * client. onStartCommand connects that client, and onConnected then subscribes with an interval
 * derived from the event. Each accepted fix is posted through Volley and, while an event is in
 * progress, stored as a TrackEvent; onResponse sets that record's sent flag when the server
 * answers with codigo 0, and onDestroy unsubscribes and disconnects.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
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
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;
import java.util.Random;

public class LocationServiceForeground extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback{
    private GoogleApiClient apiClient;
    /**
     * Last TrackEvent saved by onLocationChanged. onResponse flags whichever record is here when a
     * reply arrives, which after a newer fix is that newer record.
     */
    private TrackEvent locationRecord = null;

    /**
     * Loaded only in onCreate, while evento is re-read on every fix.
     */
    private Modalidad modalidad;
    private Evento evento;


    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promoted to the foreground at once, before any location work, with a new random
        // notification id each time the service is created.
        startForeground(new Random().nextInt(), NotificationHelper.buildNotification(this, "LocationServiceForegroundId", "LocationServiceForegroundName"));
        evento = Evento.getEventoEnCurso(this);
        if(evento != null) {
            modalidad = Modalidad.getModalidad(this, evento.getIdModalidad());
        }

        // Built here but connected only in onStartCommand; the connection callbacks then lead to
        // onConnected, which subscribes.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
                .build();
    }

    @Override
    public void onDestroy() {
        // Deregister locations tracker
        if(apiClient != null && apiClient.isConnected()) {
            // The subscription is removed before disconnecting, because removeLocationUpdates
            // needs a connected client; that is why the isConnected guard wraps both calls.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Repeated start commands reuse the connection, since connect is only called while the
        // client is disconnected.
        if(!apiClient.isConnected()) {
            apiClient.connect();
        }

        // START_STICKY asks the system to recreate the service after it is killed; that runs
        // onCreate again and reconnects on the next start command.
        return Service.START_STICKY;
    }

    @Override
    public final void onLocationChanged(Location location) {
        float velocidad;
        // Fixes with accuracy of 200 m or worse are dropped entirely: nothing is sent, logged or
        // stored for them.
        if(location.getAccuracy() < 200) {
            // A reported speed of exactly 0 is treated as absent and replaced by
            // Utility.computeSpeed for this fix.
            if(location.getSpeed() != 0){
                velocidad = location.getSpeed();
            }
            else {
                velocidad = Utility.computeSpeed(this, location);
            }
            Log.d("Localizacion", "LOCALIZACIONES (foreground): velocidad: " + location.getSpeed() + " precisi\u00f3n: " + location.getAccuracy());
            // Re-read on every fix so the ids sent follow the event in progress now. With no
            // event, id_modalidad and id_evento go out as "0".
            evento = Evento.getEventoEnCurso(this);
            // Field names and values are paired by position in the two arrays, so both must change
            // together.
            GsonRequest request = new GsonRequest<>(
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
                            String.valueOf(evento == null ? "0" : evento.getId()),
                            String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()),
                            String.valueOf(location.getAltitude()),
                            String.valueOf(Utility.roundFloat(velocidad, 2)),
                            String.valueOf(location.getAccuracy()),
                            String.valueOf(Utility.getBatteryLevel(this)),
                            "0",
                            String.valueOf(location.getTime())
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType()
            );
            // Replies come back to this service's onResponse or onError.
            request.listener = this;
            RequestManager.getRequestQueue(this).add(request);
            new LogEntry("Localizacion foreground").save(this);

            // Only fixes taken during an event are kept as TrackEvents; the request above is sent
            // either way.
            if(evento != null) {
               // Stores the raw location speed, not velocidad. The last argument is the negation
               // of modalidad.isRegistrarTrack(), and false when no modalidad was loaded.
               locationRecord = new TrackEvent(location.getTime(),
                        evento == null ? 0 : evento.getIdModalidad(),
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getSpeed(),
                        (int)location.getAltitude(),
                        modalidad == null ? false : !modalidad.isRegistrarTrack());
                try {
                    // Saved unsent first; onResponse saves the same object again with sent set.
                    locationRecord.save(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            Utility.saveLocation(this, location);
        }

    }

    @Override
    public final void onConnected(Bundle bundle) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Evento evento = Evento.getEventoEnCurso(this);
        // The interval is three times the event's location frequency, capped at 600000 ms. For
        // example, 30000 ms gives 90000 ms, while 250000 ms gives 750000, which is not below the
        // cap, so 600000 is used. No event in progress also gives 600000.
        if(evento != null && evento.getFrecuenciaLocalizacionMs() * 3L < 600000L){
            // Update interval
            locationRequest.setInterval(evento.getFrecuenciaLocalizacionMs() * 3L);

            // Min update interval
            locationRequest.setFastestInterval(evento.getFrecuenciaLocalizacionMs() * 3L);
        }
        else{
            // Update interval
            locationRequest.setInterval(600000L);

            // Min update interval
            locationRequest.setFastestInterval(600000L);
        }

        // Without fine or coarse location permission the method returns, no updates are requested,
        // and the service stays running without fixes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

    }

    @Override
    public final void onConnectionSuspended(int i) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public final void onError(VolleyError error) {

    }

    // Location update receipt handler
    @Override
    public final void onResponse(Object o) {
        ResponseBase<Object> response = (ResponseBase<Object>) o;
        // A reply with codigo 0 is the only thing that marks the record sent; a null reply, any
        // other code, or a call to onError leaves it unsent.
        if(response != null && response.codigo == 0) {

            if(locationRecord != null) {

                locationRecord.sent = true;
                try {
                    locationRecord.save(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
