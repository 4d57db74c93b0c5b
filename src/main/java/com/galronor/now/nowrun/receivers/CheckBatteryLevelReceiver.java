/*
 * Lengthens the location interval of the ongoing event once the battery is draining too fast, for
 * a registered user enrolled in it. The drain rate is estimated from alarm runs and battery used
 * since the event alarm was first fired. The interval is then chosen so that the battery above 15%
 * lasts until the event ends. A longer interval is saved, the alarma_relanzada flag is set and the
 * alarms are rescheduled, so this happens at most once per event until BootReceiver clears the
 * flag.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.utilities.Utility;

public class CheckBatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context,"batteryLevel");
        wl.acquire(5000);

        Evento evento = Evento.getEventoEnCurso(context);
        if(evento != null && Utility.isRegistered(context) && evento.isInscrito()) {

            if(!PreferencesManager.getInstance(context).preferences.getBoolean(evento.getId() + "preferences.nowrun.alarma_relanzada",false)) {

                int batteryLevel = Utility.getBatteryLevel(context);

                // Fallback of ten minutes used when the estimate throws or the drain is too small
                // to trust.
                int frecEventoSeg = 600;
                try {
                    // Elapsed ms divided by the interval gives the alarm runs, e.g. 3,600,000 /
                    // 60,000 = 60. If the start time is missing, it defaults to now, so elapsed is
                    // about 0 and runs are 0.
                    long ms = System.currentTimeMillis() - PreferencesManager.getInstance(context).preferences.getLong(evento.getId() + "preferences.nowrun.ms_alarma_lanzada", System.currentTimeMillis());
                    //Las veces que se ha ejecutado la alarma
                    int alarmaEventoEjecutada = (int) (ms / evento.getFrecuenciaLocalizacionMs());

                    // Battery used since the start, e.g. 80 - 70 = 10, giving batFrec 60 / 10 = 6
                    // runs per percent. A zero here, or a batFrec of 0, makes a division throw,
                    // which is caught and leaves 600.
                    int bateriaTmp = PreferencesManager.getInstance(context).preferences.getInt(evento.getId() + "preferences.nowrun.bateria_inicial",1) - batteryLevel;

                    //Cada cuanto se gasta una bateria
                    int batFrec = alarmaEventoEjecutada/bateriaTmp;

                    long msFinEvento = evento.getMilisFin() - System.currentTimeMillis();

                    //15% de margen
                    int bat = batteryLevel-15;

                    //Milisegundos entre localizaciones para llegar al final del evento
                    long milis = msFinEvento/(batFrec*bat);

                    // With 7,200,000 ms left and bat 55, milis = 7,200,000 / (6 × 55) = 21,818, so
                    // the interval is 21. That is then compared with getFrecuenciaLocalizacion as
                    // is.
                    if(bateriaTmp <= 1 || bat <= 0){
                        frecEventoSeg = 600;
                    }else{
                        frecEventoSeg = (int) (milis/1000);
                    }

                }catch (Exception ex){}


                //Marcamos la alarma como relanzada para este evento
                if(frecEventoSeg > evento.getFrecuenciaLocalizacion()){

                    PreferencesManager.getInstance(context).editor.putBoolean(evento.getId() + "preferences.nowrun.alarma_relanzada",true).commit();

                    // The longer interval is kept and the event's alarms are set again with it,
                    // as CriticalLowBattery does.
                    evento.setFrecuenciaLocalizacion(frecEventoSeg);
                    evento.update(context);
                    new EventoAlarmScheduler().scheduleAlarms(context, evento);
                }
            }
        }

        wl.release();
    }
}
