/*
 * Starts location reporting for an event when its start broadcast arrives. It loads the event by
 * the id_evento extra. If the event's frequency is above 30 s, it picks a scheduling mechanism by
 * Constants.defaultTier; otherwise it starts the immediate location service. It then refreshes
 * notification subscriptions and sends the initial battery report, once per event, unless that
 * event's alarm_relanzada flag is set. Last, it requests the participant's events and registers
 * geofences for those not finished. The Context is kept in a field so the job builder and the
 * asynchronous response callbacks can reach it, while preferences are written synchronously with
 * commit().
 */
package com.galronor.now.nowrun.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.alarms.LocalizacionAlarmReceiver;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.services.LocalizacionJobService;
import com.galronor.now.nowrun.services.LocalizacionService;
import com.galronor.now.nowrun.services.LocalizacionServiceInmediate;
import com.galronor.now.nowrun.services.LocationServiceForeground;
import com.galronor.now.nowrun.utilities.Constants;
import static com.galronor.now.nowrun.utilities.Constants.Tier.*;
import com.galronor.now.nowrun.utilities.GeofenceRegistrar;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InicioEventoReceiver extends BroadcastReceiver {

    /**
     * Replaced by the event's own frequency when the event is found. Below it is compared with
     * 30000 to choose between scheduled tracking and the immediate service.
     */
    private long frecuenciaLocalizacionMs = 300000L; //5 minutos por defecto
    /**
     * Never null once the lookup step has run, because a missing event is replaced by a bare one
     * holding only its id.
     */
    private Evento evento;
    /**
     * Fetched from the system service only on the scheduled path, and only if still null.
     */
    private AlarmManager alarmManager;
    /**
     * Set at the start of onReceive and read later by the job builder and by the geofence response
     * callback.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Partial wake lock with a 5000 ms timeout keeps the CPU awake while tracking is scheduled
        // and requests are queued; it is released at the end of onReceive.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "inicio");
        wakeLock.acquire(5000);
        this.context=context;
        Bundle bundle = intent.getExtras();

        // getInt returns 0 when the extra is absent, and that id then flows into every preference
        // key and request below.
        int eventId = bundle.getInt("id_evento");
        this.evento = Evento.getEventId(context,eventId);
        //Usar la frecuencia del evento si existe.
        if (evento!=null){
            frecuenciaLocalizacionMs = evento.getFrecuenciaLocalizacionMs();
        } else {
            // An event no longer stored starts by its id, at the default frequency.
            evento = new Evento();
            evento.setId(eventId);
        }
        Log.d("inicio", "INICIO: " + bundle.getInt("id_evento"));


        //ACTIVAR RUTINA ENVIO DATOS DE LOCALIZACIÓN GPS

        if(frecuenciaLocalizacionMs >  30000L) {


            //INICIAMOS LA ALARMA

                if (alarmManager == null)
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            // Reached only when the frequency exceeds 30000 ms: a 60000 ms event lands here, while
            // 30000 or less goes to LocalizacionServiceInmediate. A tier matching no case
            // schedules nothing, but the foreground service is still started after the switch.
            switch (Constants.defaultTier){

                //alarmas de alta precisión con AlarmManager
                case FIRST:

                    // The alarm manager is placed on a new LocalizacionAlarmReceiver instance's
                    // field and used right away to set the alarm.
                    LocalizacionAlarmReceiver localizacionAlarmReceiver = new LocalizacionAlarmReceiver();
                    if (localizacionAlarmReceiver.alarmManager == null)
                        localizacionAlarmReceiver.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The key is the prefix with the event id appended, so id 12 writes
                    // primer_envio12. commit() stores the flag synchronously before the alarm is
                    // set.
                    PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.primer_envio" + evento.getId(), true).commit();

                    Log.d("AlarmaLocalizacionRece", "Se crea la alarma de localizacion correspondiente al evento" +  evento.getId());

                    Intent alarmIntent = new Intent(context, LocalizacionAlarmReceiver.class);
                    alarmIntent.putExtra("id_evento", evento.getId());
                    // Using the event id as request code with FLAG_UPDATE_CURRENT means starting
                    // the same event again updates its existing pending alarm, while different
                    // events keep separate alarms.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, evento.getId(), alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Below KitKat, one repeating alarm starting now covers every firing. From
                    // KitKat on, the alarm is a one-shot exact alarm first due one interval ahead,
                    // for example now + 300000 at the default frequency.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        localizacionAlarmReceiver.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis(), evento.getFrecuenciaLocalizacionMs(), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        localizacionAlarmReceiver.alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + evento.getFrecuenciaLocalizacionMs(), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From M on, setExactAndAllowWhileIdle lets the exact alarm fire even
                        // while the device is idle in Doze.
                        localizacionAlarmReceiver.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + evento.getFrecuenciaLocalizacionMs(), pendingIntent);
                    }

                    //MANDAMOS EL SERVICIO

                    context.startService(new Intent(context, LocalizacionService.class));

                    break;

                case SECOND:

                    // JobInfo

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The job id is fixed at 1, so scheduling again replaces any pending job
                        // with that id, whichever event it came from.
                        ComponentName serviceName = new ComponentName(this.context, LocalizacionJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(1, serviceName);

                        builder.setMinimumLatency(0);
                        // The period is the event frequency in milliseconds, and the job may run
                        // on any network type, whether or not the device is charging or idle.
                        builder.setPeriodic(frecuenciaLocalizacionMs);

                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builder.setRequiresDeviceIdle(false);
                        builder.setRequiresCharging(false);

                        JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                        jobScheduler.schedule(builder.build());
                    }


                    break;

                case THIRD:

                    // A new single-thread executor starts LocalizacionService at once, then again
                    // every period.
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

                    Runnable task = new Runnable(){
                        public void run() {
                            context.startService(new Intent(context, LocalizacionService.class));
                        }
                    };
                    int initialDelay = 0;
                    // This period comes from getFrecuenciaLocalizacion and is read as seconds,
                    // unlike the millisecond value the other tiers use.
                    long period = evento.getFrecuenciaLocalizacion();
                    scheduler.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.SECONDS);

                    break;
            }

            //INICIAMOS EL SERVICIO TIPO FOREGROUND

            context.startService(new Intent(context,
                    LocationServiceForeground.class));

        }else{
            //Iniciar SERVICIO
            context.startService(new Intent(context,
                    LocalizacionServiceInmediate.class));
        }
// Runs on both the scheduled and the immediate path, after tracking has been started.
NotificationHelper.refreshSubscriptions(context);
        // The key puts the event id in front (12preferences...), unlike primer_envio, which
        // appends it. A set flag skips the whole initial battery report.
        if (!PreferencesManager.getInstance(context).preferences.getBoolean(eventId + "preferences.nowrun.alarma_relanzada", false)) {
            //MANDAR DESDE AQUI LA INFO BATERIA
            //request battery peticion
            int batteryLevel = Utility.getBatteryLevel(context);
            // Sends the participant id and dni from preferences ("0" when missing), the event's
            // modalidad and id, the literal value inicial, and the current battery level and
            // capacity.
            GsonRequest<ResponseBase<Object>> RequestUpdateBatteryConsumption =
                    new GsonRequest<>(Constants.Endpoints.UpdateBatteryConsumption.url,
                            new String[]{
                                    "id_participante",
                                    "dni_participante",
                                    "id_modalidad",
                                    "id_evento",
                                    "valor",
                                    "bateria",
                                    "battery_capacity"
                            },
                            new String[]{
                                    PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.id_participante", "0"),
                                    PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.dni_participante", "0"),
                                    String.valueOf(evento.getIdModalidad()),
                                    String.valueOf(bundle.getInt("id_evento")),
                                    "inicial",
                                    String.valueOf(batteryLevel),
                                    String.valueOf(Utility.getBatteryCapacity(context))
                            },
                            new TypeToken<ResponseBase<Object>>() {
                            }.getType()
                    );
            // These values are stored before the request is queued, so the starting level and
            // launch time per event exist even if sending fails. The two parameter keys hold only
            // the latest event's ids.
            PreferencesManager.getInstance(context).editor.putInt(eventId + "preferences.nowrun.bateria_inicial", batteryLevel).commit();
            PreferencesManager.getInstance(context).editor.putLong(eventId + "preferences.nowrun.ms_alarma_lanzada", System.currentTimeMillis()).commit();
            PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.bateria.inicial.parametros.id_evento", String.valueOf(bundle.getInt("id_evento"))).commit();
            PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.bateria.inicial.parametros.id_modalidad", String.valueOf(evento.getIdModalidad())).commit();

            RequestUpdateBatteryConsumption.listener = new ResultCallback() {
                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onSuccess(Object result) {

                    // Only a successful response marks the initial battery as sent. The key is
                    // suffixed with the modalidad id, and an error stores nothing.
                    PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.bateria.inicial.parametros.bateria_inicial_enviada" +
                            evento.getIdModalidad(), true).commit();

                }
            };
            // Queues the request; onReceive continues without waiting for the reply.
            RequestManager.addRequest(context, RequestUpdateBatteryConsumption);
        }



        //GEOFENCES
        //SOLO DESCARGAREMOS LAS GEOFENCES DE LOS EVENTOS
        //QUE NO HAYAN TERMINADO
        GsonRequest<ResponseBase<ArrayList<Evento>>> RequestGetEventParticipant = new GsonRequest<ResponseBase<ArrayList<Evento>>>(
                Constants.Endpoints.GetParticipantEvents.url,
                new String[]{"id_participante",
                        "gmt"
                },
                new String[]{PreferencesManager.getInstance(this.context).preferences.getString("preferences.nowrun.id_participante", "-1"),
                        Utility.getTimezoneOffset(),},
                new TypeToken<ResponseBase<ArrayList<Evento>>>() {
                }.getType()
        );


        RequestGetEventParticipant.listener = new ResultCallback() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(Object result) {
                // Unchecked cast to the type named by the TypeToken. A null response or any codigo
                // other than 0 leaves geofences untouched.
                ResponseBase<ArrayList<Evento>> response = (ResponseBase<ArrayList<Evento>>) result;
                if (response != null && response.codigo == 0) {
                    // The loop variable shadows the evento field. Geofences come from each
                    // returned event, not from the event being started.
                    for (Evento evento : response.data) {
                        if (!evento.terminado()) {
                            // Finished events and events without geofences are skipped. Each
                            // remaining event gets its own GeofenceRegistrar, keyed by its
                            // modalidad id.
                            if(evento.geofences != null && evento.geofences.size() > 0){
                                GeofenceRegistrar geofenceRegistrar = new GeofenceRegistrar();
                                // Uses the context field, because this callback runs after the
                                // response arrives.
                                geofenceRegistrar.addGeofences(InicioEventoReceiver.this.context, evento.getIdModalidad(), evento.geofences);
                            }
                        }
                    }
                }
            }
        };
        // Queued whether or not the started event was found locally; the participant id defaults
        // to "-1" when not stored.
        RequestManager.addRequest(this.context, RequestGetEventParticipant);


        //FIN GEO

       wakeLock.release();



    }

}
