/*
 * Sets and clears the AlarmManager alarms that drive each event's timeline. scheduleAlarms acts
 * only on events that are neither permanent nor finished. For those it stores a location
 * frequency, sets an end alarm and sets a start alarm either at once (event already started) or at
 * the event's alarm start time. It also sets a shared battery check at the midpoint and, before
 * the start, four GPS warnings and two energy saver warnings. cancelAlarms rebuilds the same
 * PendingIntents (same receiver class and request code) to cancel them, and also removes the
 * event's subscription and stops the location chain.
 */
package com.galronor.now.nowrun.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.receivers.AvisoActivarGps15min;
import com.galronor.now.nowrun.receivers.AvisoActivarGps30min;
import com.galronor.now.nowrun.receivers.AvisoActivarGps60min;
import com.galronor.now.nowrun.receivers.AvisoActivarGps90min;
import com.galronor.now.nowrun.receivers.AvisoDesactivarEnergySaver30min;
import com.galronor.now.nowrun.receivers.AvisoDesactivarEnergySaver60min;
import com.galronor.now.nowrun.receivers.CheckBatteryLevelReceiver;
import com.galronor.now.nowrun.receivers.FinalEventoReceiver;
import com.galronor.now.nowrun.receivers.InicioEventoReceiver;
import com.galronor.now.nowrun.utilities.NotificationHelper;

public final class EventoAlarmScheduler {

    /**
     * Fetched on the first call of either method and then reused for later calls on this instance.
     */
    private AlarmManager alarmManager;


    public void scheduleAlarms(Context context, Evento evento) {

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        // The default of 240 is used only when no event is given. Otherwise the event's own
        // frequency replaces it.
        long frecuenciaLocalizacion = 240;

        if (evento != null) {
            frecuenciaLocalizacion = evento.getFrecuenciaLocalizacion();
        }


        Log.d("AlarmaEvento", "Se crea(n) la(s) alarma(s) correspondiente(s) al evento: " + evento.getId());

        //SI EL EVENTO ES PERMANENTE NO SE HACE NADA
        if (!evento.isPermanente()) {

            //CASO EVENTO NO PERMANENTE
            Log.d("AlarmaEvento", "ALARMA DE LOCALIZACION TEMPORAL");

            // Finished events get no alarms and no stored frequency.
            if (!evento.terminado()) {

                // Frequencies above 30 are stored as 0, and 30 or less are kept: 240 becomes 0, 20
                // stays 20. The key ends with the event id, for example
                // "preferences.nowrun.frecuencia_loc42".
                PreferencesManager.getInstance(context).editor.
                        putLong("preferences.nowrun.frecuencia_loc" + evento.getId(), frecuenciaLocalizacion > 30 ? 0 : frecuenciaLocalizacion).commit();

                Log.d("AlarmaEvento", "Se genera la alarma de final");
                Intent finalIntent = new Intent(context,
                        FinalEventoReceiver.class);
                finalIntent.putExtra("id_evento", evento.getId());
                // The event id is the request code and FLAG_UPDATE_CURRENT is set, so each event
                // has one end alarm. Rescheduling replaces it and updates the id_evento extra, and
                // other receiver classes with the same code stay separate.
                PendingIntent finalPendingIntent = PendingIntent.getBroadcast(context, evento.getId(), finalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // On API 23+ the alarm fires even in idle mode, on 19–22 it is exact, and below 19
                // plain set was already exact.
                if (Build.VERSION.SDK_INT >= 23)
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, evento.getMilisFin(), finalPendingIntent);
                else if (Build.VERSION.SDK_INT >= 19)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, evento.getMilisFin(), finalPendingIntent);
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFin(), finalPendingIntent);


                Intent intent = new Intent(context,
                        InicioEventoReceiver.class);
                intent.putExtra("id_evento", evento.getId());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, evento.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Request code 0 for every event makes this one shared alarm, so each call moves
                // it to the midpoint of the event scheduled last.
                PendingIntent pendingIntentCheckBattery = PendingIntent.getBroadcast(context, 0,
                        new Intent(context, CheckBatteryLevelReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                // An event that has already started gets its start alarm now and its battery check
                // halfway through the time left.
                if (evento.comenzado()) {

                    Log.d("AlarmaEvento", "Se genera inmediatamente la alarma de inicio porque el evento ya ha empezado o es permanente");

                    // The check fires halfway between now and the end: at 10:00 with an end at
                    // 12:00, it fires at 11:00. Plain set may be deferred on API 19+.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (evento.getMilisFin() - System.currentTimeMillis()) / 2, pendingIntentCheckBattery);

                    // The start alarm fires at the current time, so the start receiver runs as
                    // soon as the system delivers it.
                    if (Build.VERSION.SDK_INT >= 23)
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
                    else if (Build.VERSION.SDK_INT >= 19)
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
                    else
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);


                } else {
                    Log.d("AlarmaEvento", "Se genera la alarma de inicio");

                    // The check fires halfway between start and end: a start at 10:00 and an end
                    // at 14:00 give 12:00.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() + (evento.getMilisFin() - evento.getMilisFechaInicio()) / 2, pendingIntentCheckBattery);

                    Intent intentAvisoActivarGps90min = new Intent(context, AvisoActivarGps90min.class);
                    // Each warning has its own receiver class and the event id as request code, so
                    // warnings of different events do not replace each other.
                    PendingIntent pAvisoActivarGps90min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps90min, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The GPS warnings fire 90, 60, 30 and 15 minutes before the start (5400000,
                    // 3600000, 1800000 and 900000 ms). They use plain set, which may be deferred
                    // on API 19+.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() - 5400000L, pAvisoActivarGps90min);

                    Intent intentAvisoActivarGps60min = new Intent(context, AvisoActivarGps60min.class);
                    PendingIntent pAvisoActivarGps60min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps60min, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() - 3600000L, pAvisoActivarGps60min);

                    Intent intentAvisoActivarGps30min = new Intent(context, AvisoActivarGps30min.class);
                    PendingIntent pAvisoActivarGps30min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps30min, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() - 1800000L, pAvisoActivarGps30min);

                    Intent intentAvisoActivarGps15min = new Intent(context, AvisoActivarGps15min.class);
                    PendingIntent pAvisoActivarGps15min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps15min, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() - 900000L, pAvisoActivarGps15min);

                    Intent intentAvisoDesactivarEnergySaver30min = new Intent(context, AvisoDesactivarEnergySaver30min.class);
                    PendingIntent pAvisoDesactivarEnergySaver30min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoDesactivarEnergySaver30min, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The energy saver warnings fire 2700000 ms (45 min) and 1200000 ms (20 min)
                    // before the start.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() - 2700000L, pAvisoDesactivarEnergySaver30min);

                    Intent intentAvisoDesactivarEnergySaver60min = new Intent(context, AvisoDesactivarEnergySaver60min.class);
                    PendingIntent pAvisoDesactivarEnergySaver60min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoDesactivarEnergySaver60min, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicio() - 1200000L, pAvisoDesactivarEnergySaver60min);


                    // The start alarm uses getMilisFechaInicioAlarm rather than the event start
                    // itself, and is set exactly as the end alarm is.
                    if (Build.VERSION.SDK_INT >= 23)
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicioAlarm(), pendingIntent);
                    else if (Build.VERSION.SDK_INT >= 19)
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicioAlarm(), pendingIntent);
                    else
                        alarmManager.set(AlarmManager.RTC_WAKEUP, evento.getMilisFechaInicioAlarm(), pendingIntent);
                }

            } else {
                Log.d("AlarmaEvento", "No se genera la alarma porque ya ha terminado");
            }

        }
    }

    /**
     * Cancela las alarmas de inicio y final, la alarma de localización, los avisos de GPS y de
     * ahorro de energía del evento y la comprobación de batería
     */
    public void cancelAlarms(Context context, Evento evento) {
        // This flag is set to true each time and is never cleared in this class.
        PreferencesManager.getInstance(context).editor.
                putBoolean("cancela.evento.alarma", true).commit();

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }


        Log.d("AlarmaEvento", "Se cancela la alarma de inicio y final correspondiente al evento" + evento.getId());


        // The subscription is removed first, then the self-repeating location alarm is cancelled
        // through a fresh receiver instance.
        NotificationHelper.removeEventSubscription(context, evento.getId());

        new LocalizacionAlarmReceiver().cancelAlarm(context, evento);


        // The start and end alarms, the location chain, the four GPS warnings, the two energy
        // saver warnings and the battery check are cancelled here. Class and request code must
        // match those used in scheduleAlarms, or cancel finds nothing.
        alarmManager.cancel(PendingIntent.getBroadcast(context, evento.getId(), new Intent(context, InicioEventoReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(context, evento.getId(), new Intent(context, FinalEventoReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Matching ignores extras, so these Intents without id_evento still find the alarms that
        // were scheduled with it.
        Intent intentAvisoActivarGps90min = new Intent(context, AvisoActivarGps90min.class);
        PendingIntent pAvisoActivarGps90min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps90min, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pAvisoActivarGps90min);

        Intent intentAvisoActivarGps60min = new Intent(context, AvisoActivarGps60min.class);
        PendingIntent pAvisoActivarGps60min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps60min, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pAvisoActivarGps60min);

        Intent intentAvisoActivarGps30min = new Intent(context, AvisoActivarGps30min.class);
        PendingIntent pAvisoActivarGps30min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps30min, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pAvisoActivarGps30min);

        Intent intentAvisoActivarGps15min = new Intent(context, AvisoActivarGps15min.class);
        PendingIntent pAvisoActivarGps15min = PendingIntent.getBroadcast(context, evento.getId(), intentAvisoActivarGps15min, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pAvisoActivarGps15min);

        alarmManager.cancel(PendingIntent.getBroadcast(context, evento.getId(), new Intent(context, AvisoDesactivarEnergySaver30min.class), PendingIntent.FLAG_UPDATE_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(context, evento.getId(), new Intent(context, AvisoDesactivarEnergySaver60min.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // The battery check is one for all events, the last one scheduled.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, CheckBatteryLevelReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
