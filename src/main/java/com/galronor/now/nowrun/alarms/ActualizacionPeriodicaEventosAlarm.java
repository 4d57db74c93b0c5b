/*
 * Refreshes the participant's event list once a day around 10:00. scheduleRepeating registers an
 * inexact daily wake-up alarm aimed at this same receiver. When it fires, onReceive builds the
 * events request and queues it only when there is a network, the user is a participant and none of
 * the user's own events is in progress. In that case the wake lock and the goAsync result are kept
 * in fields until onSuccess or onError handles the answer and calls release. Otherwise it logs,
 * refreshes notification subscriptions and releases the lock at once.
 */
package com.galronor.now.nowrun.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.GeofenceRegistrar;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class ActualizacionPeriodicaEventosAlarm extends BroadcastReceiver
        implements ResultCallback {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context appContext;
    /** Held from onReceive until the answer, so the device stays awake and the broadcast open. */
    private PowerManager.WakeLock wakeLock;
    private PendingResult pendingResult;

    /**
     * Only the hour and minute are set, so the trigger is today at 10:00 with the current seconds
     * and milliseconds. If that time has already passed, it is handed to AlarmManager as it is.
     */
    public void scheduleRepeating(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ActualizacionPeriodicaEventosAlarm.class);
        // Request code 0 with no flags gives back the same PendingIntent on each call, so calling
        // this again replaces the earlier daily alarm instead of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The 60 s timeout lets the lock expire on its own even if no answer ever comes back.
        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context, "actper");
        wl.acquire(60000);
        appContext = context;
        Log.d("actper", "Se van a actualizar los eventos");

        // The participant id defaults to "-1" when none is stored, and the gmt value carries the
        // device's time zone offset.
        GsonRequest<ResponseBase<ArrayList<Evento>>> req = new GsonRequest<ResponseBase<ArrayList<Evento>>>(Constants.Endpoints.GetParticipantEvents.url,
                new String[]{"id_participante", "gmt"},
                new String[]{PreferencesManager.getInstance(context).preferences.
                        getString("preferences.nowrun.id_participante", "-1"), Utility.getTimezoneOffset()},
                new TypeToken<ResponseBase<ArrayList<Evento>>>() {
                }.getType());

        // The callbacks come back to this same instance and use the appContext, wakeLock and
        // pendingResult fields set during onReceive.
        req.listener = this;

        // All three conditions must hold. If any one fails, nothing is requested and the else
        // branch only refreshes subscriptions for participants.
        if (Utility.isNetworkAvailable(context) && Utility.isParticipant(context)
                && !Evento.algunEventoPropioEnCurso(context)) {
            RequestManager.addRequest(context, req);
            LogEntry logEntry = new LogEntry("actualizo alarma");
            logEntry.save(context);
            // These two fields are filled only on this branch, and release() depends on them, so
            // only the callbacks of a request queued here may call it.
            wakeLock = wl;
            pendingResult = goAsync();
        } else {
            LogEntry logEntry = new LogEntry("no actualizo alarma");
            logEntry.save(context);
            Log.d("actper", "No hay internet para actualizar los eventos");
            if (Utility.isParticipant(context)) {
                NotificationHelper.refreshSubscriptions(context);
            }
            // No request is pending here, so the lock is released now and the broadcast ends when
            // onReceive returns.
            wl.release();
        }

    }

    @Override
    public void onError(VolleyError volleyError) {
        Log.d("actper", "Ha ocurrido un error durante la actualización de los eventos");
        if (Utility.isParticipant(appContext)) {
            NotificationHelper.refreshSubscriptions(appContext);
        }
        release();
    }

    @Override
    public void onSuccess(Object response) {

        ResponseBase<ArrayList<Evento>> responseBase = (ResponseBase<ArrayList<Evento>>) response;
        Log.d("actper", "Se han actualizado los eventos correctamente");

        if (responseBase != null) {
            // Only code 0 updates the stored events and alarms. Any other code, or a null
            // response, skips straight to the subscription refresh and release.
            if (responseBase.codigo == 0) {

                EventoAlarmScheduler eventoAlarmScheduler = new EventoAlarmScheduler();

                for (Evento evento : (ArrayList<Evento>) responseBase.data) {

                    Log.d("actper", evento.toString());

                    // The flag key is the event id followed by the constant text. For example,
                    // event 42 writes "42preferences.nowrun.alarma_relanzada" = true.
                    if (evento.enCurso()) {
                        PreferencesManager.getInstance(appContext).editor.
                                putBoolean(evento.getId() + "preferences.nowrun.alarma_relanzada", true).commit();
                    }

                    // Every returned event goes to the scheduler, which itself skips permanent and
                    // finished events.
                    eventoAlarmScheduler.scheduleAlarms(appContext, evento);

                    // Geofences are registered per modality id, only for unfinished events whose
                    // geofence list is non-empty.
                    if (!evento.terminado()) {
                        if (evento.geofences != null && evento.geofences.size() > 0) {
                            (new GeofenceRegistrar()).addGeofences(appContext, evento.getIdModalidad(), evento.geofences);
                        }
                    }

                }

                // The whole list is stored only after each event's alarms and geofences have been
                // set up.
                Evento.addEventos(appContext, (ArrayList<Evento>) responseBase.data);

            }
        }
        if (Utility.isParticipant(appContext)) {
            NotificationHelper.refreshSubscriptions(appContext);
        }
        release();
    }

    /** Lets the device sleep and the broadcast end once the answer has been handled. */
    private void release() {
        // The 60 s timeout may already have released the lock while the request was pending, so it
        // is released only if still held. finish() then closes the broadcast opened by goAsync.
        if (wakeLock.isHeld())
            wakeLock.release();
        pendingResult.finish();
    }

}
