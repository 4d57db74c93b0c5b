/*
 * Foreground service that records a training session from high-accuracy position fixes. onCreate
 * builds a GoogleApiClient for this instance and registers a receiver that connects or disconnects
 * it to pause and resume. onStartCommand loads the current training's summary and connects unless
 * the training is paused, and onConnected requests one fix per second. Each accepted fix updates
 * moving time and elevation in preferences, stores a Track point, feeds the summary, posts the
 * live position with summary figures, and posts a track point when far enough from the last one.
 * Changes are announced through package-scoped broadcasts carrying an action code (1 connected, 2
 * moving, 3 stopped) or the location.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.TrackSummary;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.ElevationHelper;
import com.galronor.now.nowrun.utilities.NetworkState;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.Random;

public class LocalizacionServiceEntrenamientos extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient apiClient;
    private TrackSummary resumen;
    private int trackId;

    /**
     * Counts consecutive fixes rejected by the accuracy and in-progress check; it is reset to 0
     * when a fix passes.
     */
    private int contador = 0;

    /**
     * Fixes ignored since creation; the first three fixes are dropped before any processing.
     */
    private int lecturasPrevias = 0;

    /**
     * Supplies the network type code stored with each point when comprobarCobertura is set.
     */
    NetworkState sessionManager;

    /**
     * Read once in onCreate, so a change to the preference applies only to a new instance.
     */
    private boolean comprobarCobertura = false;

    /**
     * Handles the pause action. An extra "inicio" set to true registers again and connects if
     * needed; the pause key disconnects; any other extras bundle, even an empty one, reconnects.
     * Intents without extras are ignored.
     */
    private BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("inicio")) {
                    registerReceiver(receptor, new IntentFilter("com.nowrunapp.android.service.receiver.pausar"));
                    if (!apiClient.isConnected())
                        apiClient.connect();
                }
                else if (bundle.getBoolean("com.nowrunapp.android.service.receiver.pausar")) {
                    // Disconnecting drops the location updates, so no fixes arrive while paused.
                    apiClient.disconnect();
                }
                else {
                    apiClient.connect();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in the foreground with a notification while the session lasts; a new random
        // notification id is drawn at each creation.
        startForeground(new Random().nextInt(), NotificationHelper.buildNotification(this,"LocalizacionServiceEntrenamientosId","LocalizacionServiceEntrenamientosName"));

        Log.d("Localizacion", "onCreate");
        lecturasPrevias = 0;

        sessionManager = new NetworkState(this);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        // Unregistered in onDestroy. The filter matches only the pause action, so every branch of
        // the receiver is reached through intents with that action.
        registerReceiver(receptor, new IntentFilter("com.nowrunapp.android.service.receiver.pausar"));

        comprobarCobertura = ApplicationApp.getPreferences().getBoolean("key_comprobar_cobertura", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("Localizacion", "onStartCommand");
        // Reloaded at each start command, so the summary follows the current training number.
        trackId = TrainingUtils.getTrainingNumber(this);
        resumen = Training.loadSummary(this, trackId);

        // While paused no connection is made here; the receiver connects later, when it gets a
        // resume intent.
        if (!apiClient.isConnected() && !TrainingUtils.isPaused(this)) {
            Log.d("Localizacion", " mGoogleApiClient.connect()");
            apiClient.connect();
        }

        return Service.START_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // 1: servicio de localización conectado
        Intent intentConectado = new Intent("com.nowrunapp.android.service.receiver");
        // setPackage limits the broadcast to receivers in this app.
        intentConectado.setPackage(getPackageName());
        intentConectado.putExtra("action", 1);
        sendBroadcast(intentConectado);

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);

        // Either fine or coarse permission is enough; with neither, action 1 has already been
        // broadcast but no updates are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // The first three fixes raise lecturasPrevias from 0 to 3, so processing starts with the
        // fourth.
        if (lecturasPrevias > 2) {
            contador++;
            // Fixes at 50 m or worse, or fixes arriving while no training is in progress, are
            // dropped completely: no storage, no broadcast and no request.
            if (TrainingUtils.isTrainingInProgress(this) && location.getAccuracy() < 50) {
                contador = 0;
                if (location != null) {

                    // Moving-time bookkeeping runs only while not paused; the point is still
                    // stored below.
                    if (!TrainingUtils.isPaused(this)) {
                        // Este bloque actualiza el valor de "tiempo_movimiento"
                        if (location.getSpeed() > 0 && !PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)) {
                            // The first fix with positive speed while the flag is off sets the
                            // flag, stores the current time as the start stamp and broadcasts
                            // action 2.
                            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.tiempo_positivo", true).commit();
                            PreferencesManager.getInstance(this).editor.putLong("preferences.nowrun.entreno.movimiento_", System.currentTimeMillis()).commit();
                            // 2: movimiento iniciado
                            Intent intent = new Intent("com.nowrunapp.android.service.receiver");
                            intent.setPackage(getPackageName());
                            intent.putExtra("action", 2);
                            sendBroadcast(intent);
                        } else if (location.getSpeed() == 0 && PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)) {
                            // Adds the elapsed moving span to the running total: with 60000 ms
                            // stored and a start stamp 15000 ms ago, the new total is 75000. With
                            // no start stamp stored, the default is now, which adds about 0.
                            long movActual = PreferencesManager.getPreferences(this).getLong("preferences.nowrun.entreno.tiempo_movimiento", 0) + (System.currentTimeMillis() - PreferencesManager.getPreferences(this).getLong("preferences.nowrun.entreno.movimiento_", System.currentTimeMillis()));
                            PreferencesManager.getInstance(this).editor.putLong("preferences.nowrun.entreno.tiempo_movimiento", movActual).commit();
                            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.tiempo_positivo", false).commit();

                            // 3: movimiento detenido
                            Intent intent = new Intent("com.nowrunapp.android.service.receiver");
                            intent.setPackage(getPackageName());
                            intent.putExtra("action", 3);
                            sendBroadcast(intent);
                        }
                    }

                    if (location.getSpeed() != 0) {
                        // ElevationHelper receives altitudes only from fixes with nonzero speed.
                        ElevationHelper.updateElevation(this, location.getAltitude());
                    }

                    if (comprobarCobertura) {
                        // With coverage checking on, the network type code is stored alongside the
                        // point.
                        Track.insertarTrack(this, trackId, location, sessionManager.getNetworkType().code);
                    } else {
                        Track.insertarTrack(this, trackId, location);
                    }

                    Intent intent = new Intent("com.nowrunapp.android.service.receiver");
                    intent.setPackage(getPackageName());
                    // Location is Parcelable, so the fix itself travels in the broadcast.
                    intent.putExtra("location", location);
                    sendBroadcast(intent);
                }

                // El nivel de batería se envía como mucho cada dos minutos
                long actual = System.currentTimeMillis();
                // Battery is reported when more than 120000 ms have passed since the stored send
                // time. A fix 90000 ms after the last send reports 0 instead. With no send time
                // stored, the first fix sends it.
                boolean enviarBateria = actual - PreferencesManager.getPreferences(this).getLong("preferences.nowrun.entreno.ultimo_envio_bateria", 0) > 120000L;

                if (enviarBateria) {
                    PreferencesManager.getInstance(this).editor.putLong("preferences.nowrun.entreno.ultimo_envio_bateria", actual).commit();
                }

                // The summary takes the fix before the request is built, so the average speeds and
                // the distance sent include it.
                resumen.addLocation(location);

                // Names and values are matched by position; frecuencia_envio falls back to 1 when
                // the preference is missing.
                GsonRequest<ResponseBase<Object>> peticion = new GsonRequest<>(
                        Constants.Endpoints.UpdateTrainingGeolocation.url,
                        new String[]{
                                "dni_participante",
                                "id_participante",
                                "latitud",
                                "longitud",
                                "precision",
                                "altitud",
                                "velocidad",
                                "bateria",
                                "velocidad_media",
                                "velocidad_media_movimiento",
                                "distancia_recorrida",
                                "desnivel_pos",
                                "desnivel_neg",
                                "frecuencia_envio"
                        },
                        new String[]{
                                PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                                PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                                String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()),
                                String.valueOf(Utility.roundFloat(location.getAccuracy(), 1)),
                                String.valueOf(location.getAltitude()),
                                String.valueOf(Utility.roundFloat(location.getSpeed(), 1)),
                                String.valueOf(enviarBateria ? Utility.getBatteryLevel(this) : 0),
                                String.valueOf(resumen.avgSpeed),
                                String.valueOf(resumen.avgMovingSpeed),
                                String.valueOf(resumen.distance),
                                String.valueOf(ElevationHelper.getPositiveElevation(this)),
                                String.valueOf(ElevationHelper.getNegativeElevation(this)),
                                String.valueOf(PreferencesManager.getInstance(this).preferences.getLong("preferences.nowrun.entreno.frecuencia", 1L))
                        },
                        new TypeToken<ResponseBase<Object>>() {
                        }.getType()
                );

                RequestManager.getRequestQueue(this).add(peticion);

                // A track point is posted only when TrainingUtils judges this fix far enough from
                // the last saved point.
                if (TrainingUtils.isFarFromLastPoint(this, location)) {
                    Request peticionTrack = new GsonRequest<>(
                            Constants.Endpoints.SaveTrainingTrack.url,
                            new String[]{"id_participante", "email_participante", "latitud", "longitud"},
                            new String[]{
                                    PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                                    PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                                    String.valueOf(location.getLatitude()),
                                    String.valueOf(location.getLongitude())
                            },
                            new TypeToken<ResponseBase<Object>>() {
                            }.getType()
                    );
                    // Volley policy: 2500 ms initial timeout, one retry and backoff multiplier 1,
                    // so the retry also waits 2500 ms.
                    peticionTrack.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1f));
                    RequestManager.getRequestQueue(this).add(peticionTrack);
                    // Saved right after queuing, so the next distance check is measured from this
                    // point whether or not the request succeeds.
                    TrainingUtils.saveLastPoint(this, location);
                }
            }
        } else {
            // Dropped fixes only advance the warm-up count.
            lecturasPrevias++;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receptor);
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            // The client belongs to this instance, so it is disconnected as well as having its
            // updates removed.
            apiClient.disconnect();
        }
        Log.d("Localizacion", "onDestroy");
        super.onDestroy();
    }
}
