/*
 * Closes an event when its end broadcast arrives, taking the event id from the intent's id_evento
 * extra. While holding a wake lock, it cancels all of the app's scheduled jobs and removes the
 * event's notification subscription. It then posts a final battery reading and replaces the
 * foreground location service with LocalizacionService. Last, it cancels the event's alarms.
 */
package com.galronor.now.nowrun.receivers;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.services.LocalizacionService;
import com.galronor.now.nowrun.services.LocationServiceForeground;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

public class FinalEventoReceiver extends BroadcastReceiver {


    /**
     * Holds the received context only for the job scheduler lookup.
     */
    private Context appContext;
    private Evento evento;
    private GsonRequest<ResponseBase<Object>> request;

    @Override
    public void onReceive(Context context, Intent intent){

        //Se hace in wakelock para evitar que el dispositivo se suspenda
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FINAL");
        wl.acquire(5000);

        appContext = context;
        Bundle bundle = intent.getExtras();
        // The extras must carry id_evento; a null bundle would make this line throw before any
        // cleanup.
        evento = Evento.getEventId(context,bundle.getInt("id_evento"));
        if (evento == null) {
            // An event no longer stored still ends by its id: its report goes and its alarms go.
            evento = new Evento();
            evento.setId(bundle.getInt("id_evento"));
        }

        Log.d("FINAL","FINALIZO: "+bundle.getInt("id_evento"));

        //Cancelar los trabajos programados
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancels every job this app scheduled, not only this event's.
            jobScheduler.cancelAll();
        }

        //Delete Subscription Notification
        NotificationHelper.removeEventSubscription(context, evento.getId());

        // valor "final" tags the report, and id_evento comes from the extra. id_modalidad comes
        // from the event object, which for a placeholder carries only its id.
        request = new GsonRequest<ResponseBase<Object>>(
                Constants.Endpoints.UpdateBatteryConsumption.url,
                new String[]{"id_participante", "dni_participante", "id_modalidad", "id_evento", "valor","bateria"},
                new String[]{PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.id_participante",""),
                        PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.dni_participante",""),
                        String.valueOf(evento.getIdModalidad()),
                        String.valueOf(bundle.getInt("id_evento")), "final",String.valueOf(Utility.getBatteryLevel(context))},
                new TypeToken<ResponseBase<Object>>(){}.getType()
        );
        // With no network only a toast is shown, and the service swap and alarm cancellation still
        // run.
        RequestManager.addRequest(context, request);

        //Stop LocationServiceForeground and start LocalizacionService
        context.stopService(new Intent(context, LocationServiceForeground.class));
        context.startService(new Intent(context, LocalizacionService.class));

        //Cancelar las alarmas
        EventoAlarmScheduler alarmScheduler = new EventoAlarmScheduler();
        // Works with the placeholder too, since its id is the one from the extra.
        alarmScheduler.cancelAlarms(context,evento);

        wl.release();
    }

}
