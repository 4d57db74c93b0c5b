/*
 * Handles a critical-low-battery broadcast for the ongoing event of a registered, enrolled user
 * while that event's low_battery flag is unset. It posts a warning to the server and then
 * estimates a new location interval that keeps 10% battery until the event end, using the same
 * method as CheckBatteryLevelReceiver. Only when that interval is longer than the event's current
 * one does it set both low_battery and alarma_relanzada, save the interval and reschedule the
 * event's alarms. Until then, the warning is posted again on every broadcast.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

public class CriticalLowBattery extends BroadcastReceiver {

    private GsonRequest<ResponseBase<Object>> request;
    private Evento evento;

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context,"criticalLow");
        wl.acquire(5000);

        evento = Evento.getEventoEnCurso(context);
        if(evento != null && Utility.isRegistered(context) && evento.isInscrito()) {

            if(!PreferencesManager.getInstance(context).preferences.getBoolean(evento.getId() + "preferences.nowrun.low_battery",false)) {

                int batteryLevel = Utility.getBatteryLevel(context);
                // Defaults to "0" here, where the other receivers default the participant id to
                // "".
                String idParticipante = PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.id_participante", "0");
                //Avisamos que esta a punto de morir
                request = new GsonRequest<ResponseBase<Object>>(
                        Constants.Endpoints.CriticalLowBattery.url,
                        new String[]{"id_evento", "id_participante"},
                        new String[]{String.valueOf(evento.getId()), idParticipante},
                        new TypeToken<ResponseBase<Object>>() {
                        }.getType()
                );
                // Sent through addRequest, so with no network only a toast appears and the
                // interval logic still runs.
                RequestManager.addRequest(context, request);

                int frecEventoSeg = 600;
                try{
                    // E.g. 5,400,000 elapsed ms at a 60,000 ms interval gives 90 runs. A missing
                    // start time defaults to now, giving 0 runs, a zero divisor below and so the
                    // fallback of 600.
                    long ms = System.currentTimeMillis() - PreferencesManager.getInstance(context).preferences.getLong(evento.getId() + "preferences.nowrun.ms_alarma_lanzada",System.currentTimeMillis());
                    //Las veces que se ha ejecutado la alarma
                    int alarmaEventoEjecutada = (int) (ms / evento.getFrecuenciaLocalizacionMs());


                    // E.g. 50 - 20 = 30 percent used gives batFrec 90 / 30 = 3. With 1,800,000 ms
                    // left and bat 10, milis = 1,800,000 / 30 = 60,000, so the new interval is 60.
                    int bateriaTmp = PreferencesManager.getInstance(context).preferences.getInt(evento.getId() + "preferences.nowrun.bateria_inicial",1) - batteryLevel;
                    //Cada cuanto se gasta una bateria
                    int batFrec = alarmaEventoEjecutada/bateriaTmp;

                    long msFinEvento = evento.getMilisFin() - System.currentTimeMillis();

                    //Aun le queda un 10%
                    int bat = batteryLevel-10;

                    //Milisegundos entre localizaciones para llegar al final del evento
                    long milis = msFinEvento/(batFrec*bat);

                    if(bateriaTmp <= 1 || bat <= 0){
                        //10min por defecto.
                        frecEventoSeg = 600;
                    }else{
                        frecEventoSeg = (int) (milis/1000);
                    }
                }catch (Exception ex){}


                //Controlamos que no se mande mas de un aviso de bateria baja por evento
                long frecAceptable = evento.getFrecuenciaLocalizacion();
                // Setting both flags stops this receiver and CheckBatteryLevelReceiver from acting
                // on the event again, until BootReceiver clears them.
                if(frecEventoSeg > frecAceptable) {

                    PreferencesManager.getInstance(context).editor.putBoolean(evento.getId() + "preferences.nowrun.low_battery", true).commit();
                    PreferencesManager.getInstance(context).editor.putBoolean(evento.getId() + "preferences.nowrun.alarma_relanzada",true).commit();

                    evento.setFrecuenciaLocalizacion(frecEventoSeg);
                    evento.update(context);

                    EventoAlarmScheduler alarmScheduler = new EventoAlarmScheduler();
                    alarmScheduler.scheduleAlarms(context, evento);
                }
            }
        }

        wl.release();
    }


}
