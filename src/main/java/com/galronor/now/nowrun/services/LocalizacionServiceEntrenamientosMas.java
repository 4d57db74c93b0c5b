/*
 * Records a training session from a foreground service whose fused-location client is connected on
 * a timer and disconnected after each handled fix. onStartCommand reads the user period, loads the
 * session summary and schedules the timer task; the task calls connect() when the client is down
 * and the training is not paused. onConnected then requests high-accuracy updates.
 * onLocationChanged filters each fix, keeps moving time in preferences, stores the point,
 * broadcasts it and posts it to the training endpoints. A broadcast receiver lets the screen pause
 * or resume by disconnecting or connecting the same client.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.TrackSummary;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that records a training session. Each accepted fix is stored locally,
 * broadcast to the screen and posted to the training endpoints. A timer calls connect() on the
 * client at the user-chosen period, and every handled fix ends with disconnect().
 */
public class LocalizacionServiceEntrenamientosMas extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The timer task, the pause receiver and the end of each handled fix all connect or disconnect
     * this one client; updates are removed explicitly only in onDestroy.
     */
    private GoogleApiClient apiClient;

    private Timer timer;
    private TimerTask locationTask;
    /**
     * Timer period in milliseconds, set in onStartCommand from a preference that is stored in
     * seconds.
     */
    private long frequency = 0;

    /**
     * Read once in onCreate; when true, each stored point also carries the network type code from
     * trackingHelper.
     */
    private boolean checkCoverage = false;
    NetworkState trackingHelper;
    /**
     * Incremented by every fix that passes skipCount and set back to 0 by each fix that passes the
     * accuracy filter and by each timer reconnect.
     */
    private int staleCount = 0;
    /**
     * Set to 0 only in onCreate and never reset afterwards, so once it passes 2 it no longer holds
     * any fix back.
     */
    private int skipCount = 0;

    /**
     * Partial wake lock created in onCreate, acquired with a timeout in onStartCommand and
     * released in onDestroy if it is still held.
     */
    private PowerManager.WakeLock wakeLock;

    private int trackId;
    /**
     * Loaded in onStartCommand for trackId; it accumulates every handled fix and supplies the
     * averages and distance sent with each position.
     */
    private TrackSummary session;

    /**
     * Intents without extras are ignored. With "inicio" set, connect() is called when
     * isConnected() is false; otherwise the "pausar" extra chooses between disconnect() and
     * connect().
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                boolean listenerOn = extras.getBoolean("inicio");
                if (listenerOn) {
                    registerReceiver(pauseReceiver, new IntentFilter("com.nowrunapp.android.service.receiver.pausar"));
                    if (!apiClient.isConnected()) {
                        Log.d("Localizacion", " mGoogleApiClient.connect()");
                        apiClient.connect();
                    }
                } else {
                    // The extra key is the same string as the action; a missing pausar extra reads
                    // as false, so the client reconnects.
                    boolean pausado = extras.getBoolean("com.nowrunapp.android.service.receiver.pausar");
                    if (pausado) {
                        apiClient.disconnect();
                    } else {
                        apiClient.connect();
                    }
                }
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotificationHelper.buildNotification(this, LocalizacionServiceEntrenamientosMas.class.getSimpleName() + "Id", LocalizacionServiceEntrenamientosMas.class.getSimpleName() + "Name");
        // startForeground shows the notification built above and keeps the service in the
        // foreground while the session runs.
        startForeground(new Random().nextInt(), notification);

        Log.d("Localizacion", "onCreate");
        trackingHelper = new NetworkState(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My wakelook");

        timer = new Timer();


        // Runs on the Timer thread every frequency ms. It does nothing while isConnected() is true or
        // the training is paused.
        locationTask = new TimerTask() {
            @Override
            public void run() {
                if (apiClient.isConnected() || TrainingUtils.isPaused(LocalizacionServiceEntrenamientosMas.this)) {
                    return;
                }
                // The counter is reset before each reconnect, so it only covers fixes from the
                // current connection.
                staleCount = 0;
                LocalizacionServiceEntrenamientosMas.this.apiClient.connect();
			}
		};

        skipCount = 0;

        // The client is built before onStartCommand schedules the timer, so the task always finds
        // apiClient set when it runs.
        apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        registerReceiver(pauseReceiver, new IntentFilter("com.nowrunapp.android.service.receiver.pausar"));

        // Changing this preference during a session has no effect until the service is created
        // again.
        checkCoverage = ApplicationApp.getPreferences().getBoolean("key_comprobar_cobertura", false);

    }


    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(pauseReceiver);
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                // Updates are removed before disconnect so onLocationChanged gets no more fixes
                // once the service is going away.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }
        Log.d("Localizacion", "onDestroy");

        // Timer.cancel ends the timer thread, and cancelling the task stops any later run of it.
        timer.cancel();
        locationTask.cancel();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("Localizacion", "onStartCommand");
        // Timed acquire: the lock is released automatically after 60000 ms unless onDestroy
        // releases it first.
        wakeLock.acquire(60000);

        // Stored in seconds with a default of 1; for example, a stored 5 becomes a period of 5000
        // ms.
        frequency = PreferencesManager.getInstance(this).preferences.getLong("preferences.nowrun.entreno.frecuencia", 1);
        frequency = frequency * 1000;

        Log.d("Localizacion", "onStartCommand, frecuncia loc: " + frequency);

        trackId = TrainingUtils.getTrainingNumber(this);
        session = Training.loadSummary(this, trackId);


        // A delay of 0 runs the task at once, so the first connect() happens immediately; fixed
        // rate keeps later runs on the period even if one run is late.
        timer.scheduleAtFixedRate(locationTask, 0, frequency);

        // START_STICKY makes the system recreate the service after it is killed; the intent is not
        // read here, so a null redelivery is harmless to this method.
        return START_STICKY;
    }


    @Override
    public void onConnected(Bundle connectionHint) {

        Log.d("Localizacion", "onConnected, frecuncia loc: " + frequency);
        // Action 1 is broadcast on every connection, including each reconnect made by the timer
        // task.
        Intent intent = new Intent("com.nowrunapp.android.service.receiver");
        intent.putExtra("action", 1);
        sendBroadcast(intent);

        // These values are fixed at 1000 rather than the user frequency; reporting is paced by the
        // timer and by the disconnect() call after each handled fix.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);

        // The loop body returns on its first pass: with neither fine nor coarse permission
        // granted, no updates are requested and the client stays connected, so the timer task
        // skips its reconnect.
        while ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // Fixes are delivered to onLocationChanged on this service.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The first three fixes after creation (skipCount 0, 1 and 2) only increment the counter;
        // from the fourth fix on, every fix is handled.
        if (skipCount > 2) {
            staleCount++;

            // This return and the accuracy return below happen before the disconnect at the end,
            // so the client stays connected and the next fix from the same connection is tried.
            if (!TrainingUtils.isTrainingInProgress(this)) {
                return;
            }

            // Fixes with an accuracy radius of 50 m or more are dropped; for example, 49.5 passes
            // and 50.0 does not.
            if (location.getAccuracy() >= 50) {
                return;
            }

            staleCount = 0;

            if (location != null) {

                // Moving-time bookkeeping stops while paused, but the fix is still stored,
                // broadcast and posted below.
                if (!TrainingUtils.isPaused(this)) {

                    //Comprobamos que estamos en movimiento para guardar ese dato.
                    if (location.getSpeed() > 0 && !PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)) {
                        PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.tiempo_positivo", true).commit();
                        PreferencesManager.getInstance(this).editor.putLong("preferences.nowrun.entreno.movimiento_", System.currentTimeMillis()).commit();
                        Intent intent = new Intent("com.nowrunapp.android.service.receiver");
                        intent.putExtra("action", 2);
                        sendBroadcast(intent);
                    } else if (location.getSpeed() == 0 && PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)) {
                        // Adds the elapsed moving stretch to the stored total; for example, a
                        // total of 60000 ms plus a stretch started 10000 ms ago gives 70000 ms.
                        long movimientoTotal = PreferencesManager.getPreferences(this).getLong("preferences.nowrun.entreno.tiempo_movimiento", 0) + (System.currentTimeMillis() - PreferencesManager.getPreferences(this).getLong("preferences.nowrun.entreno.movimiento_", System.currentTimeMillis()));
                        PreferencesManager.getInstance(this).editor.putLong("preferences.nowrun.entreno.tiempo_movimiento", movimientoTotal).commit();
                        PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.tiempo_positivo", false).commit();
                        Intent intent = new Intent("com.nowrunapp.android.service.receiver");
                        intent.putExtra("action", 3);
                        sendBroadcast(intent);
                    }
                }

                // Elevation is fed only when the fix reports a speed, so standing still does not
                // change positive or negative gain.
                if (location.getSpeed() != 0) {
                    ElevationHelper.updateElevation(this, location.getAltitude());
                }

                if (checkCoverage) {
                    // The coverage variant stores the current network type code with the point.
                    Track.insertarTrack(LocalizacionServiceEntrenamientosMas.this, trackId, location, trackingHelper.getNetworkType().code);
                } else {
                    Track.insertarTrack(this, trackId, location);
                }

                Intent intentClass = new Intent("com.nowrunapp.android.service.receiver");
                // The screen receives the full Location as a parcelable extra on the same action
                // used for the numbered events.
                intentClass.putExtra("location", location);
                sendBroadcast(intentClass);
            }

            int batteryLevel;
            final long timeNow = System.currentTimeMillis();
            // A battery level is sent at most once every 120000 ms; for example, a fix 90 s after
            // the last send posts 0 instead.
            final boolean isBatteryUpdate = (timeNow - PreferencesManager.getPreferences(this).getLong("preferences.nowrun.entreno.ultimo_envio_bateria", 0)) > 60 * 2 * 1000;
            if (isBatteryUpdate) {
                batteryLevel = Utility.getBatteryLevel(this);
                PreferencesManager.getInstance(this).editor.putLong("preferences.nowrun.entreno.ultimo_envio_bateria", timeNow).commit();
            } else {
                batteryLevel = 0;
            }

            // Added before the request is built, so the averages and distance posted below already
            // include this fix.
            session.addLocation(location);

            // The position post carries the session totals, while frecuencia_envio sends the
            // stored preference in seconds, not the millisecond period.
            GsonRequest<ResponseBase<Object>> positionRequest = new GsonRequest<>(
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
                            String.valueOf(batteryLevel),
                            String.valueOf(session.avgSpeed),
                            String.valueOf(session.avgMovingSpeed),
                            String.valueOf(session.distance),
                            String.valueOf(ElevationHelper.getPositiveElevation(this)),
                            String.valueOf(ElevationHelper.getNegativeElevation(this)),
                            String.valueOf(PreferencesManager.getInstance(this).preferences.getLong("preferences.nowrun.entreno.frecuencia", 1))
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType());

            // Queued without an explicit retry policy, unlike the track point request below.
            RequestManager.getRequestQueue(this).add(positionRequest);

            // A track point is posted only when the fix is far enough from the last saved point;
            // saveLastPoint then makes this fix the reference for the next comparison.
            if (TrainingUtils.isFarFromLastPoint(this, location)) {
                GsonRequest<ResponseBase<Object>> trackPointRequest = new GsonRequest<>(
                        Constants.Endpoints.SaveTrainingTrack.url,
                        new String[]{
                                "id_participante",
                                "email_participante",
                                "latitud",
                                "longitud"
                        },
                        new String[]{
                                PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                                PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                                String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude())
                        },
                        new TypeToken<ResponseBase<Object>>() {
                        }.getType());

                // 2500 ms timeout, one retry and a backoff multiplier of 1, so at most two
                // attempts of 2500 ms each.
                trackPointRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1f));
                RequestManager.getRequestQueue(this).add(trackPointRequest);
                TrainingUtils.saveLastPoint(this, location);
            }

            // Each handled fix ends here; the timer task calls connect() again only when isConnected()
            // is false.
            if (apiClient.isConnected()) {
                apiClient.disconnect();
                Log.d("new", "desconnecto");
            }
        } else {
            // A skipped fix does not disconnect the client, so the next fix arrives on the same
            // connection.
            skipCount++;
        }
    }

}
