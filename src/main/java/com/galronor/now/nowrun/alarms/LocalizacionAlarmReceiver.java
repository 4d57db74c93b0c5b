/*
 * Drives the repeating location capture for an event. Each firing starts LocalizacionService when
 * the event is enabled or mandatory. On API 19+ it then sets the next alarm on this same receiver
 * after the event's frequency, so the chain keeps going until cancelAlarm cancels the
 * PendingIntent with the event's id. Each firing also sends the initial battery level, once per
 * modality, until the server accepts it.
 */
package com.galronor.now.nowrun.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.services.LocalizacionService;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

public class LocalizacionAlarmReceiver extends BroadcastReceiver {

    /**
     * Filled on first use in onReceive or cancelAlarm. Each broadcast gets a new receiver
     * instance, so it is not kept between firings.
     */
    public AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context, "AlarmaLocalizacionRece");
        // The 60 s timeout bounds the lock even if release below is never reached.
        wl.acquire(60000);

        // Bundle.getInt gives 0 when the id_evento extra is absent.
        int id_evento = intent.getExtras().getInt("id_evento");
        Evento evento = Evento.getEventId(context, id_evento);

        // When no stored event has this id, the event currently in progress is used instead, and
        // its id drives the rescheduling below.
        if (evento == null) {
            evento = Evento.getEventoEnCurso(context);
        }

        // The service starts only for enabled or mandatory events, but the next alarm is set
        // either way.
        if (evento.isEnabled() || evento.isObligatorio()) {
            Log.d("AlarmaLocalizacionRece", "AlarmaLocalizacionReceiver: " + id_evento);
            Intent i = new Intent(context, LocalizacionService.class);
            context.startService(i);
        }

        //Reprograma la siguiente alarma de localización del evento
        if (Build.VERSION.SDK_INT >= 19) {
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }

            Intent alarmIntent = new Intent(context, LocalizacionAlarmReceiver.class);
            alarmIntent.putExtra("id_evento", evento.getId());

            // The request code is the event id, the same one cancelAlarm uses. FLAG_UPDATE_CURRENT
            // replaces the extra of the pending alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, evento.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                // The next firing is now plus the frequency in ms: with 60000 ms it is one minute
                // later.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + evento.getFrecuenciaLocalizacionMs(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + evento.getFrecuenciaLocalizacionMs(), pendingIntent);
            }

        }

        //El nivel de batería inicial se envía una sola vez por modalidad
        String idEvento = PreferencesManager.getPreferences(context).getString("preferences.nowrun.bateria.inicial.parametros.id_evento", "0");
        String idModalidad = PreferencesManager.getPreferences(context).getString("preferences.nowrun.bateria.inicial.parametros.id_modalidad", "0");
        final boolean batteryInicialSent = PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.bateria.inicial.parametros.bateria_inicial_enviada" + idModalidad, false);

        if (!batteryInicialSent) {
            // The battery value is read from a key prefixed with the event id and defaults to 100.
            // The capacity comes from the device.
            GsonRequest req = new GsonRequest(Constants.Endpoints.UpdateBatteryConsumption.url,
                    new String[]{"id_participante", "dni_participante",
                            "id_modalidad", "id_evento", "valor",
                            "bateria", "battery_capacity"},
                    new String[]{PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.id_participante", "0"),
                            PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.dni_participante", "0"),
                            String.valueOf(idModalidad), String.valueOf(idEvento), "inicial",
                            String.valueOf(PreferencesManager.getPreferences(context).getInt(idEvento + "preferences.nowrun.bateria_inicial", 100)), String.valueOf(Utility.getBatteryCapacity(context))},
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType());
            req.listener = new ResultCallback() {
                @Override
                public void onError(VolleyError volleyError) {
                    //DO NOTHING
                }

                @Override
                public void onSuccess(Object response) {
                    // Only a successful answer sets the flag, which makes later firings skip the
                    // request for this modality.
                    PreferencesManager.getInstance(context).editor.
                            putBoolean("preferences.nowrun.bateria.inicial.parametros.bateria_inicial_enviada" + String.valueOf(idModalidad), true).commit();
                }
            };
            RequestManager.addRequest(context, req);
        }
        // The lock is released once the request is queued, before any answer arrives.
        wl.release();
    }

    /**
     * Cancela la alarma de localización del evento
     */
    public void cancelAlarm(Context context, Evento evento) {
        // This flag is set to true on each cancel and is not cleared here.
        PreferencesManager.getInstance(context).editor.
                putBoolean("cancela.localizacion.alarma", true).commit();

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Log.d("AlarmaLocalizacionRece", "Se cancela la alarma de localizacion correspondiente al evento" + evento.getId());

        // This Intent has no id_evento extra, but matching ignores extras, so it still finds the
        // alarm set in onReceive with the same class and event id.
        Intent intent = new Intent(context, LocalizacionAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, evento.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT); //evento.getId() debe coincidir con el usado en onReceive

        alarmManager.cancel(pendingIntent);
    }

}
