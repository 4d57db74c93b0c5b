/*
 * Handles FCM messages by their tipo_notificacion code. Types 1 and 3 post notifications that open
 * the event screen or the tracking screen, type 4 posts an SOS alert, and type 2 starts a one-shot
 * location report. Each message first takes a partial wake lock with a 5 s timeout; branches 1, 3
 * and 4 release it at once, while branch 2 leaves it to onLocationChanged. For type 2,
 * activateLocationTracking pings the server, restarts LocationServiceForeground during an event,
 * connects a client whose onConnected subscribes to updates, and reschedules alarms for each
 * enrolled event. onLocationChanged keeps the most accurate fix and, once a send condition holds,
 * posts it and disconnects.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.EventoActivity;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.activities.SosActivity;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Replaced on every message. Because of the 5000 ms timeout, the system drops the lock even
     * when no branch releases it, as with an unknown tipo value.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Number of fixes received since the current tracking request began; it is reset in
     * onMessageReceived and again before subscribing.
     */
    private int updateCount = 0;
    /**
     * Most accurate fix of the current request, chosen by the smallest getAccuracy().
     */
    private Location bestLocation = null;
    /**
     * When non-zero, onLocationChanged sends on the first fix and uses that fix rather than
     * bestLocation. It is also the update interval the first time locationRequest is built.
     */
    private long forcedTime = 0;
    private Evento evento;
    private int tipoNotificacion = 0;
    /**
     * title and message keep the previous message's values when a new message has no notification
     * payload.
     */
    private String title = "";
    private String message = "";
    /**
     * One per instance, built with this instance's callbacks, so a recreated service hears its
     * own connection.
     */
    private GoogleApiClient apiClient;
    /**
     * Static, so it is built once per process; later changes to forcedTime do not reach it.
     */
    private static LocationRequest locationRequest;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"fcm");
        // Keeps the CPU awake while the branch below runs, and the 5000 ms timeout bounds how long
        // the lock is held.
        wakeLock.acquire(5000L);

        updateCount = 0;
        Log.d("fcm", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("fcm", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("fcm", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("fcm", "Message Notification Title: " + remoteMessage.getNotification().getTitle());
        }

        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification != null) {
            title = notification.getTitle();
            message = notification.getBody();
        }
        if(data != null){
            // tipo_notificacion must be present and numeric, since Integer.parseInt throws
            // NumberFormatException on a missing or non-numeric value.
            tipoNotificacion = Integer.parseInt(data.get("tipo_notificacion"));
        }

        switch (tipoNotificacion){
            case 1:{
                // id_evento is also used as the PendingIntent request code below.
                int idEvento = Integer.parseInt((data.get("id_evento")));

                Bundle b = new Bundle();
                b.putString("id_evento", String.valueOf(idEvento));
                Intent i = new Intent(MyFirebaseMessagingService.this, EventoActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtras(b);
                // The event's id is the request code, so each event's notification keeps its own
                // extras; with flags 0 an existing PendingIntent is returned unchanged.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, idEvento, i, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // The pattern alternates off and on times in ms: wait 250, vibrate 500, twice
                // over.
                builder.setVibrate(new long[] { 250, 500, 250, 500 });
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Each push gets a random id, recorded through NotificationHelper.addPushId.
                int pushId = Utility.randomInt(999, 10000);
                NotificationHelper.addPushId(this, pushId);
                notificationManager.notify(pushId, builder.build());
                wakeLock.release();
                break;
            }

            case 2:{
                activateLocationTracking();
                // The WakeLock is released at the end of onLocationChanged
                return;
            }

            case 3: {
                Log.d("fcm", "seguimientoEntreno");
                int idParticipante = Integer.parseInt((data.get("id_participante")));
                // accion is true only for the exact string "inicio"; if the key is absent, equals
                // is called on null and throws.
                boolean accion = data.get("accion").equals("inicio");
                Log.d("fcm", "idParticipante: " + idParticipante + " accion: " + accion);
                Bundle b = new Bundle();
                b.putString("id_participante", String.valueOf(idParticipante));
                Intent i = new Intent(MyFirebaseMessagingService.this, SeguimientoActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtras(b);
                // The participant's id is the request code, so each one's notification keeps its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, idParticipante, i, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The id is the participant id plus 1 for inicio. Participant 42 gets 43 on inicio
                // and 42 otherwise, so a later message of the same kind for the same participant
                // replaces the earlier notification.
                notificationManager.notify((accion ? 1 : 0) + idParticipante, builder.build());
                wakeLock.release();
                break;
            }

            case 4:{
                Log.d("fcm", "avisoSos");
                // tipo_sos picks the icon and the text: "accidente" selects the accident variants,
                // and any other value selects the breakdown/lost ones.
                String tipoPregunta = data.get("tipo_sos");
                Intent i = new Intent(MyFirebaseMessagingService.this, SosActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with flags 0, so every SOS notification shares one PendingIntent,
                // and it carries no extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, i, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(tipoPregunta.equals("accidente") ? R.mipmap.ic_sos_accidente : R.mipmap.ic_sos_averia)
                        .setContentTitle(getString(R.string.geo_sport))
                        .setContentText("SOS " + getString(R.string.de) + " " + getString(tipoPregunta.equals("accidente") ? R.string.accidente : R.string.averia_perdida));
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // A longer pattern than type 1: four rounds of a 500 ms pause followed by 1000 ms
                // of vibration.
                builder.setVibrate(new long[] { 500, 1000, 500, 1000, 500, 1000, 500, 1000 });
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int pushId = Utility.randomInt(1, 1000);
                NotificationHelper.addPushId(this, pushId);
                notificationManager.notify(pushId, builder.build());
                // As the last case it needs no break.
                wakeLock.release();
            }
        }

    }

    private void activateLocationTracking(){
        Log.d("fcm", "activarReactivarLoc");

        // Report battery status
        GsonRequest<Object> task = new GsonRequest<>(
                Constants.Endpoints.Ping.url,
                new String[] {
                        "id_participante",
                        "dni_participante",
                        "ahorro_bateria",
                        "location_mode",
                        "logged"
                },
                new String[] {
                        PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante_bak", ""),
                        PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante_bak", ""),
                        String.valueOf(Utility.isPowerSaveMode(this) ? 1 : 0),
                        Utility.getLocationMode(this),
                        String.valueOf(Utility.isParticipant(this) ? 1 : 0)
                },
                new TypeToken<ResponseBase<Object>>() {
                }.getType()
        );
        // No listener is set on this request.
        RequestManager.addRequest(this, task);

        // Launch Location update service if participant
        if(Utility.isParticipant(this) && Evento.getEventoEnCurso(this) != null){
            // Stopping before starting makes LocationServiceForeground run onCreate again, so it
            // reloads the event in progress and resubscribes with that event's interval.
            MyFirebaseMessagingService.this.stopService(new Intent(MyFirebaseMessagingService.this, LocationServiceForeground.class));
            MyFirebaseMessagingService.this.startService(new Intent(MyFirebaseMessagingService.this, LocationServiceForeground.class));
        }
        if(Utility.isParticipant(this) && Evento.getEventoEnCurso(this) != null){
            updateCount = 0;
            // Each request reports a fix of its own, not one kept from an earlier request.
            bestLocation = null;
            evento = Evento.getEventoEnCurso(this);

            // The client is created once per service instance and reused by later messages.
            if(apiClient == null) {
                apiClient = new GoogleApiClient.Builder(MyFirebaseMessagingService.this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)MyFirebaseMessagingService.this)
                        .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)MyFirebaseMessagingService.this)
                        .build();
            }

            // A new connection reaches startLocationUpdates through onConnected, while an existing
            // one subscribes directly.
            if(!apiClient.isConnected()){
                apiClient.connect();
            }
            else{
                startLocationUpdates();
            }
        }

        // Schedule next Evento alarms
        EventoAlarmScheduler eventoAlarmScheduler = new EventoAlarmScheduler();
        // Runs for every type 2 message, whether or not tracking started.
        for (Evento evento1 : Evento.getEventosInscrito(this)) {
            eventoAlarmScheduler.scheduleAlarms(this, evento1);
        }
    }

    private void startLocationUpdates(){
        // With forcedTime at 0 the interval is 0 ms, so fixes are requested as fast as the
        // provider delivers them.
        if(locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Update interval
            locationRequest.setInterval(forcedTime);
            // Min update interval
            locationRequest.setFastestInterval(forcedTime);
        }

        // Only fine location permission is checked here. Without it nothing is requested and
        // onLocationChanged never runs for this message, which leaves the wake lock to its
        // timeout.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // The message arrives on a worker thread without a looper, so fixes come on the main one.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this, Looper.getMainLooper());
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Fired after apiClient.connect() in activateLocationTracking.
        startLocationUpdates();
    }

    @Override
    public final void onConnectionSuspended(int i) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public final void onLocationChanged(Location location) {
        // bestLocation is replaced only by a strictly more accurate fix; on a tie the earlier fix
        // stays.
        if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
            bestLocation = location;

        }
        Log.d("fcm", "FCM location: " + location.getAccuracy());
        // A fix is sent when the sixth fix arrives (updateCount is 5 before its increment), when
        // the best fix is under 100 m with a nonzero speed, or when forcedTime is set. For
        // example, with accuracies 150, then 80 at speed 0, then 60 at 1.2 m/s, the third fix is
        // the best and is moving, so it is sent.
        if(updateCount >= 5 || (bestLocation.getAccuracy() < 100 && bestLocation.getSpeed() != 0) || forcedTime != 0) {
            int batteryLevel = Utility.getBatteryLevel(this);

            float velocidad;
            // A zero speed is treated as absent and computed by Utility.computeSpeed, as in the
            // foreground service.
            if(bestLocation.getSpeed() != 0){
                velocidad = bestLocation.getSpeed();
            }
            else{
                velocidad = Utility.computeSpeed(this, bestLocation);
            }

            // Unlike the foreground service's request, this one carries no altitud. time_stamp
            // takes the time of the current fix even when bestLocation is an earlier one.
            GsonRequest<Object> request = new GsonRequest<>(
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
                            "bateria",
                            "track",
                            "time_stamp"
                    },
                    new String[]{
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                            evento == null ? "0" : String.valueOf(evento.getIdModalidad()),
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                            String.valueOf(evento.getId()),
                            String.valueOf(forcedTime == 0 ? bestLocation.getLatitude() : location.getLatitude()),
                            String.valueOf(forcedTime == 0 ? bestLocation.getLongitude() : location.getLongitude()),
                            String.valueOf(Utility.roundFloat(forcedTime != 0? location.getSpeed() : velocidad, 2)),
                            String.valueOf(forcedTime == 0 ? bestLocation.getAccuracy() : location.getAccuracy()),
                            String.valueOf(batteryLevel),
                            "0",
                            String.valueOf(location.getTime())
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType()
            );
            Log.d("fcm", "FCM location BEST: " + location.getAccuracy());
            RequestManager.addRequest(this, request);

            // The stored fix is always bestLocation, even when forcedTime made the request use the
            // current fix.
            Utility.saveLocation(this, bestLocation);
            // Disconnecting ends the subscription, so this is normally the last fix of the
            // request. The wake lock is released only if still held, because its timeout may
            // already have expired.
            apiClient.disconnect();
            if(wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        // The counter is incremented after the check, so the first fix is seen with updateCount 0.
        updateCount++;
    }
}
