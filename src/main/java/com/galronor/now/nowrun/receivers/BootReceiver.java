/*
 * Sets up the app's scheduled work again on broadcast: every event the user is enrolled in gets
 * its per-event battery flags cleared and its alarms rescheduled, then both repeating update
 * alarms are scheduled. For a participant it also refreshes notification subscriptions and, if a
 * training was running, resets it and posts a zeroed geolocation.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.alarms.ActualizacionPeriodicaEventosAlarm;
import com.galronor.now.nowrun.alarms.ActualizacionPeriodicaEventosAlarm2;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

import java.lang.reflect.Type;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        List<Evento> eventos = Evento.getEventosInscrito(context);

        if(eventos != null) {

            EventoAlarmScheduler alarmScheduler = new EventoAlarmScheduler();

            for (Evento e : eventos) {

                // Keys are the event id prefixed to the name, so event 7 gives
                // "7preferences.nowrun.low_battery". Clearing both flags lets CriticalLowBattery
                // and CheckBatteryLevelReceiver change this event's interval again.
                PreferencesManager.getInstance(context).editor.putBoolean(e.getId() + "preferences.nowrun.low_battery", false).commit();
                PreferencesManager.getInstance(context).editor.putBoolean(e.getId() + "preferences.nowrun.alarma_relanzada", false).commit();

                alarmScheduler.scheduleAlarms(context,e);
            }
        }

        new ActualizacionPeriodicaEventosAlarm().scheduleRepeating(context);
        new ActualizacionPeriodicaEventosAlarm2().scheduleRepeating(context);

        if(Utility.isParticipant(context)){

            NotificationHelper.refreshSubscriptions(context);
            // Send a zeroed geolocation for the participant
            if(TrainingUtils.isTrainingInProgress(context)) {

                TrainingUtils.resetTraining(context);

                String url = Constants.Endpoints.UpdateTrainingGeolocation.url;
                // Names pair with valueHeaders by index in GsonRequest.buildParams: the two stored
                // ids, then "0" for latitude, longitude, precision, average speed and distance.
                String[] headers = {"dni_participante", "id_participante", "latitud", "longitud", "precision", "velocidad_media", "distancia_recorrida"};
                String dni = PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.dni_participante","");
                String id = PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.id_participante","");
                String[] valueHeaders= {dni,id,"0","0","0","0","0"};
                Type responseType = new TypeToken<ResponseBase<Object>>(){}.getType();
                // This constructor makes a POST with caching off and the retry policy set in
                // GsonRequest.
                GsonRequest<ResponseBase<Object>> request = new GsonRequest<ResponseBase<Object>>(url,headers,valueHeaders,responseType);
                // Queued directly, so RequestManager's network check and toast are skipped; no
                // listener is set, so the response reaches no callback.
                RequestManager.getRequestQueue(context).add(request);
            }
        }
    }

}
