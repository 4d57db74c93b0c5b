/*
 * Exercises the background side of taking part in an event in progress. The event's start and end
 * receivers, the location reporting services, geofence transitions and the battery receivers are
 * each driven directly against a TestBackend. Most tests start from PushTest.enrolled, which
 * leaves participant 5 enrolled in event 2 with the events already downloaded. After each step the
 * test calls TestBackend.settle so that pending answers arrive before the backend state is
 * checked. Started and stopped services are read back from Robolectric's shadow queues, so the
 * order of those reads follows the order in which the code started or stopped them.
 */
package com.galronor.now.nowrun.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galronor.now.nowrun.AccountTest;
import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.activities.EventoActivityTest;
import com.galronor.now.nowrun.alarms.ActualizacionPeriodicaEventosAlarm;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.TrackEvent;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.receivers.BootReceiver;
import com.galronor.now.nowrun.receivers.CriticalLowBattery;
import com.galronor.now.nowrun.receivers.CheckBatteryLevelReceiver;
import com.galronor.now.nowrun.receivers.FinalEventoReceiver;
import com.galronor.now.nowrun.receivers.InicioEventoReceiver;
import com.galronor.now.nowrun.receivers.ShutDownReceiver;
import com.galronor.now.nowrun.receivers.UpdateAppReceiver;
import com.galronor.now.nowrun.utilities.SyncTask;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import backend.Backend;

/** J47-J56: an event in progress tracked in the background, and the device's boot, shutdown and update. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTrackingTest {
    @Rule
    public final AppReset appReset = new AppReset();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Set only by the tests that build LocalizacionService themselves, so that close can destroy
     * the service and let its last posts settle.
     */
    private ServiceController<LocalizacionService> reporting;

    /** Stops the reporting service and takes in the answers still on their way. */
    @After
    public void close() throws InterruptedException {
        // Tests that never built the reporting service leave this field null and have nothing to
        // close.
        if (reporting == null) return;
        reporting.destroy();
        TestBackend.settle();
    }

    /**
     * Assumes the enrolment created exactly one participation and reads the first entry.
     */
    private static JsonObject participation(Backend backend) {
        return backend.state().getAsJsonArray("participaciones").get(0).getAsJsonObject();
    }

    private static Intent event(int id) {
        return new Intent().putExtra("id_evento", id);
    }

    /**
     * Pops the next started service from the shadow queue, so two calls in a row return the first
     * and the second service started; it returns null once the queue is empty.
     */
    private static String startedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theEventStartReportsTheStartingBatteryAndStartsTheReporting() throws Exception {
        Backend backend = PushTest.enrolled();
        new InicioEventoReceiver().onReceive(app(), event(2));
        TestBackend.settle();

        // An event reported less often than every 30 s goes through a scheduled alarm, unlike the
        // immediate case below.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // LocalizacionService is started first and LocationServiceForeground second; swapping
        // these two assertions would fail.
        assertEquals(LocalizacionService.class.getName(), startedService());
        assertEquals(LocationServiceForeground.class.getName(), startedService());
        assertTrue(participation(backend).has("bateria_inicial"));
    }

    @Test
    public void anEventReportedEveryThirtySecondsOrLessUsesTheImmediateService() throws Exception {
        PushTest.enrolled();
        Evento evento = Evento.getEventId(app(), 2);
        // A frequency of 30 s is the boundary value, and it already selects the immediate service
        // with no alarm.
        evento.setFrecuenciaLocalizacion(30);
        evento.update(app());
        new InicioEventoReceiver().onReceive(app(), event(2));
        assertEquals(LocalizacionServiceInmediate.class.getName(), startedService());
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** The map's event, whose modality keeps the track, so each position waits for the server's answer to count as sent. */
    private static String keptTrack(String data) {
        // The replacement only takes effect when the data contains "id_circuito":7, followed by a
        // comma; otherwise the string comes back unchanged.
        return data.replace("\"id_circuito\":7,", "\"id_circuito\":7,\"registrar_track\":1,");
    }

    @Test
    public void aReportedFixIsPostedAndKeptAsSent() throws Exception {
        // The backend serves the map's event with registrar_track set, so the position is stored
        // as a track event until the server acknowledges it.
        Backend backend = PushTest.enrolled(keptTrack(EventoActivityTest.data()));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Builds and starts the service directly with start id 1, without going through the event
        // start receiver.
        reporting = Robolectric.buildService(LocalizacionService.class).create().startCommand(0, 1);
        // Lets the service register for location updates before PushTest.fix simulates a position.
        shadowOf(Looper.getMainLooper()).idle();
        PushTest.fix(40.02);
        TestBackend.settle();

        // The server's participation holds the latitude of the simulated fix, 40.02.
        assertEquals(40.02, participation(backend).get("lt").getAsDouble(), 1e-9);
        assertTrue(TrackEvent.getUnsent(app()).isEmpty());
        // The stored fix is posted again with its speed and altitude, and leaves its accuracy as it was.
        assertEquals(8, participation(backend).get("precision").getAsDouble(), 1e-9);
        // The fix carried an altitude of 845.2, but the server's participation holds exactly 845.
        assertEquals(845, participation(backend).get("al").getAsDouble(), 1e-9);
        assertEquals(2.5, participation(backend).get("velocidad_media").getAsDouble(), 1e-9);
    }

    @Test
    public void aPositionThatFailsToPostStaysUnsentUntilItIsResent() throws Exception {
        PushTest.enrolled(keptTrack(EventoActivityTest.data()));
        // The same data with "mantenimiento":true makes the backend's answer a failure, so the
        // position is kept and not marked as sent.
        TestBackend.with(keptTrack(EventoActivityTest.data()).replace("{\"eventos\"", "{\"mantenimiento\":true,\"eventos\""));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        reporting = Robolectric.buildService(LocalizacionService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PushTest.fix(40.025);
        TestBackend.settle();
        // Exactly one track event is left unsent: the fix at 40.025.
        assertEquals(1, TrackEvent.getUnsent(app()).size());

        // Restores the normal backend before the sync, so that the resend can succeed.
        TestBackend.with(keptTrack(EventoActivityTest.data()));
        // SyncTask.sync is the path that posts the stored unsent positions again.
        new SyncTask().sync(app());
        TestBackend.settle();
        assertTrue(TrackEvent.getUnsent(app()).isEmpty());
    }

    @Test
    public void theForegroundServiceReportsAnAccurateFix() throws Exception {
        Backend backend = PushTest.enrolled();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Kept in a local variable rather than in reporting, so this test destroys the service
        // itself and settles afterwards.
        ServiceController<LocationServiceForeground> foreground = Robolectric.buildService(LocationServiceForeground.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PushTest.fix(40.03);
        TestBackend.settle();
        assertEquals(40.03, participation(backend).get("lt").getAsDouble(), 1e-9);
        // The fix's altitude of 845.2 reaches the server as the whole number 845.
        assertEquals(845, participation(backend).get("al").getAsInt());
        foreground.destroy();
        TestBackend.settle();
    }

    @Test
    public void theEventEndReportsTheFinalBatteryAndStopsTheForegroundService() throws Exception {
        Backend backend = PushTest.enrolled();
        // The end receiver both posts the final battery level and stops the foreground service.
        new FinalEventoReceiver().onReceive(app(), event(2));
        TestBackend.settle();
        assertTrue(participation(backend).has("bateria_final"));
        // getNextStoppedService pops from the shadow queue in the same way that startedService
        // does for started services.
        assertEquals(LocationServiceForeground.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anEventNoLongerStoredStillStartsAndEndsByItsId() throws Exception {
        PushTest.enrolled();
        // Event 9 is not among the downloaded events, yet the start and end receivers still act on
        // its id.
        new InicioEventoReceiver().onReceive(app(), event(9));
        assertEquals(LocalizacionService.class.getName(), startedService());
        new FinalEventoReceiver().onReceive(app(), event(9));
        assertEquals(LocationServiceForeground.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        TestBackend.settle();
    }

    @Test
    public void enteringACheckpointStartsItsReportingAndLeavingStopsIt() throws Exception {
        PushTest.enrolled();
        // setupIntentService creates the service without delivering an intent, so onHandleIntent
        // is called by hand with the geofencing extras.
        GeofenceTransitionsIntentService service = Robolectric.setupIntentService(GeofenceTransitionsIntentService.class);
        ArrayList<byte[]> checkpoint = new ArrayList<>();
        checkpoint.add("2_0".getBytes(StandardCharsets.UTF_8));
        // Transition 1 is the geofencing API's value for entering a fence, and 2 below is its
        // value for leaving; the fence id "2_0" is passed in as UTF-8 bytes.
        service.onHandleIntent(new Intent().putExtra("com.google.android.location.intent.extra.transition", 1)
                .putExtra("com.google.android.location.intent.extra.geofence_list", checkpoint));
        // Entering the fence starts LocalizacionServiceGeofences, and leaving the same fence stops
        // that same service.
        assertEquals(LocalizacionServiceGeofences.class.getName(), startedService());
        service.onHandleIntent(new Intent().putExtra("com.google.android.location.intent.extra.transition", 2)
                .putExtra("com.google.android.location.intent.extra.geofence_list", checkpoint));
        assertEquals(LocalizacionServiceGeofences.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aBatteryThatWillNotLastSpacesTheReportsOut() throws Exception {
        PushTest.enrolled();
        Evento evento = Evento.getEventId(app(), 2);
        // Sets the event to end four hours (4 × 3,600,000 ms) from now and saves it, so the
        // receiver works with that much time left.
        evento.setFechaFin(EventoActivityTest.date(4 * 3600000));
        evento.update(app());
        // 40 reports every 300 s took the battery from 90 % to 50 %.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        // Both preference keys start with the event id 2; the alarm is marked as fired 40 ×
        // 300,000 ms = 12,000,000 ms, which is 200 minutes, earlier.
        PreferencesManager.getInstance(app()).editor.putInt("2preferences.nowrun.bateria_inicial", 90)
                .putLong("2preferences.nowrun.ms_alarma_lanzada", System.currentTimeMillis() - 40 * 300000L).commit();

        new CheckBatteryLevelReceiver().onReceive(app(), new Intent());
        // The receiver saved a frequency longer than 300 s to event 2, so reports are spaced
        // further apart.
        assertTrue(Evento.getEventId(app(), 2).getFrecuenciaLocalizacion() > 300);
    }

    @Test
    public void aCriticallyLowBatteryIsReportedOncePerEvent() throws Exception {
        Backend backend = PushTest.enrolled();
        new CriticalLowBattery().onReceive(app(), new Intent());
        TestBackend.settle();
        // The low battery flag reaches the participation as the string "1".
        assertEquals("1", participation(backend).get("low_battery").getAsString());

        // Counts the answers the backend has given so far, so the second receiver call can be
        // shown to send nothing.
        int answered = backend.answered();
        new CriticalLowBattery().onReceive(app(), new Intent());
        TestBackend.settle();
        // An unchanged count means the second critical-battery broadcast made no request to the
        // server.
        assertEquals(answered, backend.answered());
    }

    @Test
    public void theDailyRefreshDownloadsMyEventsAndSchedulesTheNextOne() throws Exception {
        // The account's data holds a participation in event 1 with bib number 7, which the refresh
        // is expected to download.
        Backend backend = TestBackend.with(AccountTest.data("\"participaciones\":[{\"id_participante\":5,\"id_evento\":1,\"id_modalidad\":11,\"dorsal\":7}],"));
        PushTest.logIn();
        // Delivered as the alarm delivers it; the device stays awake until the answer is in,
        // which the backend holds back while the test holds its lock.
        synchronized (backend) {
            app().sendBroadcast(new Intent(app(), ActualizacionPeriodicaEventosAlarm.class));
            shadowOf(Looper.getMainLooper()).idle();
            // While the test holds the backend's lock the answer cannot arrive, so the wake lock
            // taken by the alarm must still be held.
            assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        }
        TestBackend.settle();
        // Once the answer has arrived the wake lock has been released.
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(7, Evento.getEventId(app(), 1).getDorsal());
        // The refresh schedules the next run as an alarm.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void aBootOrShutdownDuringATrainingClosesItOnTheServerAndAnUpdateReportsTheAccess() throws Exception {
        Backend backend = PushTest.enrolled();
        // Starts a training on the server at a position, so that the shutdown has an open training
        // to close.
        TestBackend.post("/v4/entreno/actualizar_geolocalizacion_entreno.php", "id_participante", "5", "latitud", "40.4", "longitud", "-3.7");
        // Without this local flag, shutdown and boot would have no training in progress to close.
        PreferencesManager.getInstance(app()).editor.putBoolean("preferences.nowrun.entreno.en_curso", true).commit();

        new ShutDownReceiver().onReceive(app(), new Intent(Intent.ACTION_SHUTDOWN));
        TestBackend.settle();
        // The training is closed when its latitude on the server reads 0.
        assertEquals(0, backend.state().getAsJsonArray("entrenos").get(0).getAsJsonObject().get("lt").getAsDouble(), 0);

        // Posts a new position after the shutdown so that the boot receiver has a training to
        // close again.
        TestBackend.post("/v4/entreno/actualizar_geolocalizacion_entreno.php", "id_participante", "5", "latitud", "40.4", "longitud", "-3.7");
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestBackend.settle();
        assertEquals(0, backend.state().getAsJsonArray("entrenos").get(0).getAsJsonObject().get("lt").getAsDouble(), 0);
        // The boot receiver also schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        new UpdateAppReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestBackend.settle();
        // The update receiver records the participant's last access time on the server.
        assertTrue(backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject().has("ultimo_acceso"));
    }
}
