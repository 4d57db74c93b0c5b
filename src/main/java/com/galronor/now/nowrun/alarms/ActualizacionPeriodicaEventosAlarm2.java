/*
 * Refreshes the participant's event list once a day around 18:00, with the same request and the
 * same answer handling as the 10:00 receiver. scheduleRepeating registers an inexact daily wake-up
 * alarm aimed at this class. onReceive holds a 5 s wake lock only for its own span and releases it
 * before returning on both branches; it does not call goAsync. onSuccess and onError therefore run
 * later with no lock held, using the appContext stored in onReceive. They store events, schedule
 * alarms, register geofences and refresh subscriptions.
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

public class ActualizacionPeriodicaEventosAlarm2 extends BroadcastReceiver
        implements ResultCallback {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context appContext;

    /**
     * The Intent names this class, so its PendingIntent differs from the 10:00 receiver's even
     * with the same request code 0. Both daily alarms therefore exist side by side, and calling
     * this again replaces only the 18:00 one.
     */
    public void scheduleRepeating(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ActualizacionPeriodicaEventosAlarm2.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context, "actper");
        // The 5 s timeout bounds the lock even if onReceive stalls.
        wl.acquire(5000);

        Log.d("actper", "Se van a actualizar los eventos");

        GsonRequest<ResponseBase<ArrayList<Evento>>> req = new GsonRequest<ResponseBase<ArrayList<Evento>>>(Constants.Endpoints.GetParticipantEvents.url,
                new String[]{"id_participante", "gmt"},
                new String[]{PreferencesManager.getInstance(context).preferences.
                        getString("preferences.nowrun.id_participante", "-1"), Utility.getTimezoneOffset()},
                new TypeToken<ResponseBase<ArrayList<Evento>>>() {
                }.getType());

        // The answer comes back to this instance and relies on the appContext field set above.
        req.listener = this;

        // A request is queued only with a network, a participant user and none of the user's own
        // events in progress. Otherwise only the subscriptions are refreshed.
        if (Utility.isNetworkAvailable(context) && Utility.isParticipant(context)
                && !Evento.algunEventoPropioEnCurso(context)) {
            RequestManager.addRequest(context, req);
            LogEntry logEntry = new LogEntry("actualizo alarma");
            logEntry.save(context);
        } else {
            LogEntry logEntry = new LogEntry("no actualizo alarma");
            logEntry.save(context);
            Log.d("actper", "No hay internet para actualizar los eventos");
            if (Utility.isParticipant(context)) {
                NotificationHelper.refreshSubscriptions(context);
            }

        }

        // The lock is released right after the request is queued, so the network answer is handled
        // without it.
        wl.release();

    }

    @Override
    public void onError(VolleyError volleyError) {
        // On error the stored events and alarms are left untouched, and only the subscriptions are
        // refreshed.
        Log.d("actper", "Ha ocurrido un error durante la actualización de los eventos");
        if (Utility.isParticipant(appContext)) {
            NotificationHelper.refreshSubscriptions(appContext);
        }
    }

    @Override
    public void onSuccess(Object response) {

        ResponseBase<ArrayList<Evento>> responseBase = (ResponseBase<ArrayList<Evento>>) response;
        Log.d("actper", "Se han actualizado los eventos correctamente");

        if (responseBase != null) {
            // Only code 0 updates stored events, alarms and geofences. A null response or any
            // other code reaches only the subscription refresh.
            if (responseBase.codigo == 0) {

                EventoAlarmScheduler eventoAlarmScheduler = new EventoAlarmScheduler();

                for (Evento evento : (ArrayList<Evento>) responseBase.data) {

                    Log.d("actper", evento.toString());

                    // The per-event flag key is the id plus the constant text, for example
                    // "42preferences.nowrun.alarma_relanzada" for event 42.
                    if (evento.enCurso()) {
                        PreferencesManager.getInstance(appContext).editor.
                                putBoolean(evento.getId() + "preferences.nowrun.alarma_relanzada", true).commit();
                    }

                    eventoAlarmScheduler.scheduleAlarms(appContext, evento);

                    // Geofences are added per modality id, only for unfinished events that have at
                    // least one geofence.
                    if (!evento.terminado()) {
                        if (evento.geofences != null && evento.geofences.size() > 0) {
                            (new GeofenceRegistrar()).addGeofences(appContext, evento.getIdModalidad(), evento.geofences);
                        }
                    }

                }

                // The full list is stored after the loop has handled each event.
                Evento.addEventos(appContext, (ArrayList<Evento>) responseBase.data);

            }
        }
        if (Utility.isParticipant(appContext)) {
            NotificationHelper.refreshSubscriptions(appContext);
        }
    }

}
