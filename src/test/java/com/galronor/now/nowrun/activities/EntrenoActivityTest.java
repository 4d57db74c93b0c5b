/*
 * Covers the training screen, the settings it opens, the restart receiver and the track
 * arithmetic. Most tests log in participant 5 through trainer(), build EntrenoActivity and then
 * answer its dialogs with answer(), positive() and choose(). fix() feeds GPS locations through the
 * LocationManager shadow and advances the main looper, and the location service sends them on to
 * TestBackend. Checks read local preferences, Track rows, the training notification and backend
 * state such as the first "entrenos" record. The AppReset rule clears the app's singletons between
 * tests.
 */
package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.Views;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.activities.settings.AjustesEntrenoActivity;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.TrackSummary;
import com.galronor.now.nowrun.receivers.RestartServiceEntrenoReceiver;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientos;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientosMas;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.google.gson.JsonObject;
import com.proyecto.atoquedepito.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** J31 live training, J33 follow code, J34 options, J35 settings, J36 emergency phone, J57 watchdog. */
@RunWith(RobolectricTestRunner.class)
public class EntrenoActivityTest {
    @Rule
    public final AppReset appReset = new AppReset();

    /**
     * Participant 6 already holds pass "LUIS1", which the follow-code tests use as a code another
     * participant has taken.
     */
    static final String DATA = "{\"participantes\":[{\"id\":5,\"dni\":\"ana@correo.es\",\"nombre\":\"Ana\",\"apellidos\":\"García\"},"
            + "{\"id\":6,\"dni\":\"luis@correo.es\",\"nombre\":\"Luis\",\"apellidos\":\"Pérez\",\"pass\":\"LUIS1\"}]}";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Ana, logged in, who has answered the emergency phone and frequency prompts. */
    static void trainer() {
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", "ana@correo.es")
                .putString("preferences.nowrun.id_participante", "5")
                .putBoolean("preferences.nowrun.entreno.telefono_emergencia", true)
                .putBoolean("preferences.nowrun.entreno.mostrar_sugerencia_frecuencia", false).commit();
        // Fine location is granted through the shadow application, so checks for that permission
        // pass when the activity or service runs them.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Only latitude varies between calls. Each location is stamped with the current time and
     * elapsed-realtime clock, an accuracy of 5 m and an altitude of 600. The main looper then
     * advances 2 s, so listeners and delayed work see the location before the next one arrives.
     */
    static void fix(double latitude, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-3.0);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setAltitude(600);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static JsonObject session(Backend backend) {
        // Assumes the backend holds a single training session, the one this test started.
        return backend.state().getAsJsonArray("entrenos").get(0).getAsJsonObject();
    }

    @Test
    public void aTrainingRecordsEachFixSendsItAndEndsOnStop() throws Exception {
        Backend backend = TestBackend.with(DATA);
        trainer();
        EntrenoActivity activity = Robolectric.buildActivity(EntrenoActivity.class).setup().get();

        activity.findViewById(R.id.textViewComenzar).performClick();
        TestBackend.settle();
        assertTrue(TrainingUtils.isTrainingInProgress(app()));
        // The training's ongoing notification is looked up by id 9696, the same id the stop check
        // uses below.
        assertNotNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9696));
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(session(backend).get("en").getAsBoolean());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocalizacionServiceEntrenamientos.class.getName(), service.getComponent().getClassName());

        // Started with flags 0 and start id 1 from the very intent the activity sent.
        ServiceController<LocalizacionServiceEntrenamientos> running = Robolectric.buildService(LocalizacionServiceEntrenamientos.class, service).create().startCommand(0, 1);
        // The service drops the first three fixes. Each later fix's post is seen before the next
        // fix, as the posts would otherwise race on the request queue's threads.
        for (int i = 0; i < 6; i++) {
            // Latitudes run 40.0000, 40.0009 … 40.0045, about 100 m apart, since one degree of
            // latitude is about 111 km. Only the last three are kept: 3 track points spanning
            // 0.0018°, which is about 200 m. That matches di ≈ 200 and the screen's "0,20".
            double latitude = 40.0 + i * 0.0009;
            fix(latitude, 3f);
            if (i >= 3) assertTrue(TestBackend.idleUntil(() -> session(backend).has("lt") && Math.abs(session(backend).get("lt").getAsDouble() - latitude) < 1e-9));
        }
        TestBackend.settle();
        assertEquals(3, Track.getTrack(app(), TrainingUtils.getTrainingNumber(app())).size());
        assertEquals(40.0045, session(backend).get("lt").getAsDouble(), 1e-9);
        assertEquals(200, session(backend).get("di").getAsDouble(), 5);
        assertFalse(session(backend).getAsJsonArray("track").size() == 0);
        // The separator is normalised to a comma so the check passes whichever decimal mark the
        // locale uses.
        assertEquals("0,20", ((TextView) activity.findViewById(R.id.estatisticas_distancia).findViewById(R.id.textViewValorActual)).getText().toString().replace('.', ','));
        // The 600 comes from the altitude fix() sets on every location.
        assertEquals(600, session(backend).get("al").getAsInt());

        // Fixes while paused neither count nor reach the server.
        activity.findViewById(R.id.textViewPausar).performClick();
        fix(40.02, 3f);
        fix(40.03, 3f);
        TestBackend.settle();
        // The counts from before the pause still hold: 3 points and the last sent latitude,
        // 40.0045.
        assertEquals(3, Track.getTrack(app(), TrainingUtils.getTrainingNumber(app())).size());
        assertEquals(40.0045, session(backend).get("lt").getAsDouble(), 1e-9);
        // Pressing pause a second time resumes the training, which the stop confirmation below
        // expects.
        activity.findViewById(R.id.textViewPausar).performClick();

        activity.findViewById(R.id.textViewParar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        assertFalse(session(backend).get("en").getAsBoolean());
        assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9696));
        // Destroying the service here keeps it from outliving the test.
        running.destroy();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the first EditText of the latest dialog, confirms and then settles, because most
     * of these answers are posted to the backend.
     */
    private static void answer(String text) throws InterruptedException {
        Views.first(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
    }

    /**
     * Only the main looper runs here, so any backend call the confirm starts may still be in
     * flight afterwards.
     */
    private static void positive() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the open dialog's list. */
    private static void choose(int position) {
        // getChildAt indexes the rows that are laid out, so position matches the adapter only
        // while the list is scrolled to the top.
        ListView list = Views.first(dialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void sharingTheFollowCodeFirstSetsAFreeOne() throws Exception {
        Backend backend = TestBackend.with(DATA);
        trainer();
        EntrenoActivity activity = Robolectric.buildActivity(EntrenoActivity.class).setup().get();

        activity.findViewById(R.id.imageViewCompartir).performClick();
        // "LUIS1" belongs to participant 6, so it is refused: the local key_pass stays empty and
        // the toast shows.
        answer("LUIS1");
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("key_pass", ""));
        assertEquals(app().getString(R.string.entreno_codigo_ya_registrado), ShadowToast.getTextOfLatestToast());

        answer("ANA-RUN");
        assertEquals("ANA-RUN", PreferenceManager.getDefaultSharedPreferences(app()).getString("key_pass", ""));
        assertEquals("ANA-RUN", backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject().get("pass").getAsString());
        // Sharing goes through a chooser, whose wrapped intent carries the accepted code in its
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("ANA-RUN"));
    }

    @Test
    public void theTrainingOptionsSetVisibilityNameFrequencyAndOrientation() throws Exception {
        TestBackend.with(DATA);
        trainer();
        EntrenoActivity activity = Robolectric.buildActivity(EntrenoActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_visible);
        choose(1);
        positive();
        assertTrue(PreferencesManager.getPreferences(app()).getBoolean("preferences.nowrun.entreno.visible", false));

        shadowOf(activity).clickMenuItem(R.id.action_name);
        answer("Rodaje largo");
        assertEquals("Rodaje largo", TrainingUtils.getTrainingName(app()));

        shadowOf(activity).clickMenuItem(R.id.action_frecuencia);
        // One confirm comes before the list is looked up, so the list belongs to the dialog shown
        // after it.
        positive();
        ListView frequencies = Views.first(dialog().getWindow().getDecorView(), ListView.class);
        int sixtySeconds = 0;
        while (!frequencies.getAdapter().getItem(sixtySeconds).toString().startsWith("Cada 60 s")) sixtySeconds++;
        choose(sixtySeconds);
        positive();
        // A default of 1 means the check also fails when the preference was never written.
        assertEquals(60, PreferencesManager.getPreferences(app()).getLong("preferences.nowrun.entreno.frecuencia", 1));

        activity.findViewById(R.id.imageViewOrientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void withoutAnSosPhoneTheTrainingAsksForItAndTheSettingsStoreIt() throws Exception {
        Backend backend = TestBackend.with(DATA);
        trainer();
        PreferencesManager.getInstance(app()).editor.putBoolean("preferences.nowrun.entreno.telefono_emergencia", false).commit();
        EntrenoActivity activity = Robolectric.buildActivity(EntrenoActivity.class).setup().get();

        // With telefono_emergencia false the activity opens a prompt at startup, and confirming it
        // starts the training settings screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        AjustesEntrenoActivity screen = Robolectric.buildActivity(AjustesEntrenoActivity.class, settings).setup().get();
        ((EditTextPreference) screen.findPreference("key_telefono_sos")).setText("600999888");
        // Setting the preference posts the phone number, and settle() waits until the backend has
        // stored it.
        TestBackend.settle();
        assertEquals("600999888", backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject().get("telefono_emergencia").getAsString());

        ((EditTextPreference) screen.findPreference("key_pass")).setText("ANA2");
        TestBackend.settle();
        // A code that another participant has goes back to the last one accepted.
        ((EditTextPreference) screen.findPreference("key_pass")).setText("LUIS1");
        TestBackend.settle();
        assertEquals("ANA2", PreferenceManager.getDefaultSharedPreferences(app()).getString("key_pass", ""));
        assertEquals("ANA2", backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject().get("pass").getAsString());
    }

    @Test
    public void theWatchdogRestartsTheServiceThatFitsTheFrequency() throws Exception {
        PreferencesManager.getInstance(app()).editor.putBoolean("preferences.nowrun.entreno.en_curso", true)
                .putLong("preferences.nowrun.entreno.frecuencia", 60).commit();
        // The restart receiver reads en_curso and frecuencia. With a training running and a
        // frequency of 60 it starts LocalizacionServiceEntrenamientosMas.
        new RestartServiceEntrenoReceiver().onReceive(app(), new Intent());
        assertEquals(LocalizacionServiceEntrenamientosMas.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        PreferencesManager.getInstance(app()).editor.putBoolean("preferences.nowrun.entreno.en_curso", false).commit();
        new RestartServiceEntrenoReceiver().onReceive(app(), new Intent());
        // Once en_curso is false, the same broadcast starts no service at all.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /**
     * Carries only position and speed, which is all the TrackSummary checks below use.
     */
    private static Location at(double latitude, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-3.0);
        fix.setSpeed(speed);
        return fix;
    }

    @Test
    public void distanceAddsEachStepAndTheMovingAverageLeavesOutStops() {
        TrackSummary summary = new TrackSummary();
        summary.addLocation(at(40.0, 3f));
        summary.addLocation(at(40.0009, 0f));
        summary.addLocation(at(40.0018, 3f));
        // Two steps of 0.0009° latitude, each about 100 m, add up to about 200 m.
        assertEquals(200, summary.distance, 2);
        // The plain average of 3, 0 and 3 is 2. The moving average leaves out the 0 m/s stop, so
        // it gives 3.
        assertEquals(2f, summary.avgSpeed, 0.01);
        assertEquals(3f, summary.avgMovingSpeed, 0.01);

        // 10.5 over 2000/1000 = 2 gives 5.25, shown as 05:15; with a distance of 0 the pace is
        // 00:00 instead of a division by zero.
        assertEquals("05:15", TrainingUtils.formatPace(true, 10.5f, 2000));
        assertEquals("00:00", TrainingUtils.formatPace(true, 10.5f, 0));
    }
}
