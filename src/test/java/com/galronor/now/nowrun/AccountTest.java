/*
 * Robolectric tests that drive the real log in, home list, enrolment, leave, log off, organizer
 * and admin screens against the Backend that TestBackend loads. Each test loads backend state from
 * data(), whose JSON can be extended or edited with replace, stores or types a login, opens the
 * home screen, clicks views or menu items and confirms dialogs. It then checks the app's database,
 * preferences, alarms, toasts and intents and the backend's changed state. TestBackend.settle
 * follows each action that talks to the server, so its answer is processed before asserting.
 */
package com.galronor.now.nowrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.now.nowrun.activities.LoginActivity;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.receivers.FinalEventoReceiver;
import com.galronor.now.nowrun.receivers.InicioEventoReceiver;
import com.galronor.now.nowrun.utilities.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.proyecto.atoquedepito.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** J4 log in, J5 log out, J6-J9 enrolment, bib and share, J10 leave, J12 broadcast, J13 admin controls. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final AppReset appReset = new AppReset();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Local time with the given offset in the backend's date format, so event 2 runs from an hour
     * before to an hour after the test starts.
     */
    static String date(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** A future event 1, an event 2 in progress, participant 5, organization ORG-1. */
    public static String data(String extra) {
        // extra goes right after the opening brace, so it must be whole key/value pairs ending in
        // a comma, such as a participaciones array.
        return "{" + extra + "\"eventos\":["
                + "{\"id\":1,\"denominacion\":\"Vuelta en bici\",\"tipo\":1,\"estado\":1,\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 14:00:00\",\"frecuencia_loc\":300},"
                + "{\"id\":2,\"denominacion\":\"Carrera en curso\",\"tipo\":2,\"estado\":1,\"fecha_inicio\":\"" + date(-3600000) + "\",\"fecha_fin\":\"" + date(3600000) + "\",\"frecuencia_loc\":300}],"
                + "\"modalidades\":[{\"id\":11,\"id_evento\":1,\"denominacion\":\"Larga\",\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 14:00:00\",\"frecuencia_loc\":300},"
                + "{\"id\":21,\"id_evento\":2,\"denominacion\":\"10K\",\"fecha_inicio\":\"" + date(-3600000) + "\",\"fecha_fin\":\"" + date(3600000) + "\",\"frecuencia_loc\":300}],"
                + "\"participantes\":[{\"id\":5,\"dni\":\"ana@correo.es\",\"email\":\"ana@correo.es\",\"nombre\":\"Ana\",\"apellidos\":\"García\",\"telefono\":\"600111222\",\"telefono_emergencia\":\"600999888\",\"pass\":\"ANA1\"}],"
                + "\"organizaciones\":[{\"codigo\":\"ORG-1\",\"password\":\"clave\",\"mensajeria\":true,\"eventos\":[1,2]}]}";
    }

    /**
     * Stores the identity straight into preferences without the log in screen, for tests where
     * logging in is not under test.
     */
    private static void logIn(String dni, String id) {
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", dni)
                .putString("preferences.nowrun.id_participante", id).commit();
    }

    /** Logs in on the log in screen with what is typed as the email. */
    public static LoginActivity identify(String email) throws InterruptedException {
        // setup takes the activity through create, start and resume, so its views exist before
        // typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        login.findViewById(R.id.textViewEntrar).performClick();
        TestBackend.settle();
        return login;
    }

    /** The start and end alarms of events that are scheduled. */
    private static long eventAlarms() {
        // Counts only scheduled alarms whose PendingIntent targets the event start or end
        // receivers, ignoring the app's other alarms.
        return shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())
                .filter(receiver -> receiver.equals(InicioEventoReceiver.class.getName()) || receiver.equals(FinalEventoReceiver.class.getName())).count();
    }

    /** The home screen after the events were downloaded, as the refresh does. */
    private static MainActivity home() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        // The refresh menu item downloads the events; the settle after it lets the list fill
        // before rows are looked up.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestBackend.settle();
        return activity;
    }

    /** The bound row of the event in the first tab. */
    static View row(MainActivity activity, int eventId) {
        // The first page of the ViewPager holds the events; the list is the first child of the
        // listViewEventos group.
        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.container)).getChildAt(0);
        ListView list = (ListView) ((ViewGroup) page.findViewById(R.id.listViewEventos)).getChildAt(0);
        // Position 0 is skipped; each row is built fresh with getView and matched by the event's
        // denomination from the local database.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textViewDenominacion)).getText().toString().equals(Evento.getEventId(app(), eventId).getDenominacion())) return row;
        }
        throw new AssertionError("no row for event " + eventId);
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an alert dialog or is no longer showing.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void confirm() throws InterruptedException {
        // Presses the open dialog's positive button, then waits for any server call it starts.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
    }

    private static JsonObject participation(Backend backend, int event) {
        // The backend's stored participation for the event, or null when there is none, as after a
        // cancellation.
        for (com.google.gson.JsonElement item : backend.state().getAsJsonArray("participaciones")) {
            if (item.getAsJsonObject().get("id_evento").getAsInt() == event) return item.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aKnownEmailLogsInAndAnUnknownOneRegisters() throws Exception {
        Backend backend = TestBackend.with(data(""));
        // A known email logs in and closes the screen, storing the participant's id and full name.
        assertTrue(identify("ana@correo.es").isFinishing());
        assertEquals("5", PreferencesManager.getPreferences(app()).getString("preferences.nowrun.id_participante", null));
        assertEquals("Ana García", PreferencesManager.getPreferences(app()).getString("preferences.nowrun.nombre", null));
        // The password goes under key_pass in the default shared preferences.
        assertEquals("ANA1", android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getString("key_pass", null));

        // A new log in screen, since the first one finished; this email is unknown to the backend,
        // so with names typed it registers participant 6.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("luis@correo.es");
        ((EditText) login.findViewById(R.id.editTextNombre)).setText("Luis");
        ((EditText) login.findViewById(R.id.editTextApellidos)).setText("Pérez");
        login.findViewById(R.id.textViewEntrar).performClick();
        TestBackend.settle();
        assertEquals("6", PreferencesManager.getPreferences(app()).getString("preferences.nowrun.id_participante", null));
        assertEquals(2, backend.state().getAsJsonArray("participantes").size());
    }

    @Test
    public void enrollingStoresTheBibSchedulesTheAlarmsAndRegistersTheBibNumber() throws Exception {
        Backend backend = TestBackend.with(data(""));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();

        // Event 1 has only modality 11, which the enrolment takes without asking.
        row(activity, 1).findViewById(R.id.textViewInscribete).performClick();
        confirm();

        // Right after enrolling the bib is 0; -1, as the later tests show, means not enrolled.
        assertEquals(0, Evento.getEventId(app(), 1).getDorsal());
        assertEquals(11, participation(backend, 1).get("id_modalidad").getAsInt());
        assertFalse(shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // Enrolled event ids are kept as a comma-terminated list, so "1," marks event 1.
        assertTrue(PreferencesManager.getPreferences(app()).getString("preferences.nowrun.ids_push_notification_eventos_inscrito", "").contains("1,"));

        // The bib dialog follows: "I have a bib", then the number.
        confirm();
        // The number typed into the bib dialog and confirmed ends up both in the local event and
        // in the backend participation.
        Views.first(dialog().getWindow().getDecorView(), EditText.class).setText("123");
        confirm();
        assertEquals(123, Evento.getEventId(app(), 1).getDorsal());
        assertEquals(123, participation(backend, 1).get("dorsal").getAsInt());
    }

    @Test
    public void enrollingWithoutChoosingAModalityAsksForOne() throws Exception {
        // Puts a second modality, 12, for event 1 in front of 11, so enrolling needs a choice;
        // confirming without one shows the toast and enrols nothing.
        TestBackend.with(data("").replace("\"modalidades\":[", "\"modalidades\":[{\"id\":12,\"id_evento\":1,\"denominacion\":\"Corta\","
                + "\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 12:00:00\",\"frecuencia_loc\":300},"));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();

        row(activity, 1).findViewById(R.id.textViewInscribete).performClick();
        confirm();

        assertEquals(app().getString(R.string.debes_elegir), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Evento.getEventId(app(), 1).getDorsal());
    }

    @Test
    public void enrollingInAFullEventStoresNoBib() throws Exception {
        // String.replace changes every match: event 1, followed by event 2, and modality 11,
        // followed by modality 21, both get max_participantes 0.
        TestBackend.with(data("").replace("\"frecuencia_loc\":300},{\"id\":2", "\"frecuencia_loc\":300,\"max_participantes\":0},{\"id\":2"));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();

        row(activity, 1).findViewById(R.id.textViewInscribete).performClick();
        confirm();

        assertEquals(-1, Evento.getEventId(app(), 1).getDorsal());
        assertEquals(app().getString(R.string.max_participantes_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAnEnrolmentForgetsTheBib() throws Exception {
        // Event 1 starts enrolled with bib 7; its alarms are scheduled by hand so the cancellation
        // can be seen to remove both.
        Backend backend = TestBackend.with(data("\"participaciones\":[{\"id_participante\":5,\"id_evento\":1,\"id_modalidad\":11,\"dorsal\":7}],"));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();
        assertEquals(7, Evento.getEventId(app(), 1).getDorsal());
        new EventoAlarmScheduler().scheduleAlarms(app(), Evento.getEventId(app(), 1));
        assertEquals(2, eventAlarms());

        // On an enrolled event the same button cancels, with no dialog to confirm.
        row(activity, 1).findViewById(R.id.textViewInscribete).performClick();
        TestBackend.settle();

        assertEquals(-1, Evento.getEventId(app(), 1).getDorsal());
        assertNull(participation(backend, 1));
        assertEquals(0, eventAlarms());
    }

    @Test
    public void sharingAParticipationSendsItsText() throws Exception {
        TestBackend.with(data("\"participaciones\":[{\"id_participante\":5,\"id_evento\":1,\"id_modalidad\":11,\"dorsal\":7}],"));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();

        row(activity, 1).findViewById(R.id.imageViewShare).performClick();

        // The share click starts a chooser whose EXTRA_INTENT carries the ACTION_SEND with the
        // event's text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Vuelta en bici"));
    }

    @Test
    public void leavingTheEventInProgressMarksTheAbandon() throws Exception {
        // Enrolled in event 2, the one in progress.
        String enrolled = "\"participaciones\":[{\"id_participante\":5,\"id_evento\":2,\"id_modalidad\":21,\"dorsal\":3}],";
        TestBackend.with(data(enrolled));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();

        // A refusal leaves the event as it was.
        TestBackend.with(data("\"mantenimiento\":true," + enrolled));
        activity.findViewById(R.id.textViewAbandonar).performClick();
        confirm();
        assertFalse(Evento.getEventId(app(), 2).aAbandonado());

        // Loaded again without the mantenimiento flag, the same steps store abandono 1 on the
        // server and mark the event abandoned locally.
        Backend backend = TestBackend.with(data(enrolled));
        activity.findViewById(R.id.textViewAbandonar).performClick();
        confirm();

        assertEquals(1, participation(backend, 2).get("abandono").getAsInt());
        assertTrue(Evento.getEventId(app(), 2).aAbandonado());
    }

    @Test
    public void loggingOffForgetsTheParticipantAndTheirEventsAlarms() throws Exception {
        TestBackend.with(data("\"participaciones\":[{\"id_participante\":5,\"id_evento\":1,\"id_modalidad\":11,\"dorsal\":7}],"));
        logIn("ana@correo.es", "5");
        MainActivity activity = home();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
        // The alarm count before the event's two are added; after log off exactly this many must
        // remain.
        int others = shadowOf(alarms).getScheduledAlarms().size();
        new EventoAlarmScheduler().scheduleAlarms(app(), Evento.getEventId(app(), 1));
        assertEquals(2, eventAlarms());

        shadowOf(activity).clickMenuItem(R.id.action_log_off);
        confirm();

        // The success toast comes after the log off finishes, so the check waits for it through
        // idleUntil before asserting the rest.
        assertTrue(TestBackend.idleUntil(() -> app().getString(R.string.desconexion_correcta).equals(ShadowToast.getTextOfLatestToast())));
        // Every location service stops, the one of trainings at other frequencies too.
        java.util.List<String> stopped = new java.util.ArrayList<>();
        // Drains the record of stopped services into a list, so a failing check prints them all.
        for (Intent service; (service = shadowOf(app()).getNextStoppedService()) != null; ) stopped.add(service.getComponent().getClassName());
        assertTrue(stopped.toString(), stopped.contains(com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientosMas.class.getName()));
        assertFalse(Utility.isRegistered(app()));
        // Null, not an empty string, shows the key was removed.
        assertNull(PreferencesManager.getPreferences(app()).getString("preferences.nowrun.id_participante", null));
        assertEquals(0, eventAlarms());
        // Its warnings and battery check are gone too.
        assertEquals(others, shadowOf(alarms).getScheduledAlarms().size());
    }

    private static String broadcast(String password) throws InterruptedException {
        // Logs in with the organization code in the email field; the home menu then offers the
        // notification item.
        identify("ORG-1");
        MainActivity activity = home();
        assertNotNull(((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_enviar_notificacion));
        shadowOf(activity).clickMenuItem(R.id.action_enviar_notificacion);
        // The message and the given password are typed into the dialog's form and confirmed; the
        // latest toast tells the outcome.
        View form = dialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.editTextMensaje)).setText("Salida retrasada 10 minutos");
        ((EditText) form.findViewById(R.id.editTextPassword)).setText(password);
        confirm();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anOrganizerBroadcastsToItsEvent() throws Exception {
        Backend backend = TestBackend.with(data(""));

        assertEquals(app().getString(R.string.mensaje_enviado), broadcast("clave"));
        JsonArray messages = backend.state().getAsJsonArray("notificaciones");
        // The message is stored for event 2, the one in progress, although the organization has
        // events 1 and 2.
        assertEquals(2, messages.get(0).getAsJsonObject().get("id_evento").getAsInt());
    }

    @Test
    public void aBroadcastWithTheWrongPasswordSaysSo() throws Exception {
        TestBackend.with(data(""));

        // A password other than the organization's gets the wrong password toast.
        assertEquals(app().getString(R.string.password_erronea), broadcast("otra"));
    }

    @Test
    public void anAdminSwitchesEstimasAndActivatesSending() throws Exception {
        Backend backend = TestBackend.with(data("\"participaciones\":[{\"id_participante\":5,\"id_evento\":1,\"id_modalidad\":11,\"dorsal\":7}],"));
        // Logged in as ADMIN-1, the event rows show the admin controls, such as the spectators
        // one.
        logIn("ADMIN-1", "9");
        MainActivity activity = home();
        View row = row(activity, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewEspectadores).getVisibility());

        // Switching estimas on event 1 sets its flag in the backend, where event 1 is the first
        // entry.
        row.findViewById(R.id.textViewEstimas).performClick();
        TestBackend.settle();
        assertTrue(backend.state().getAsJsonArray("eventos").get(0).getAsJsonObject().get("estimas").getAsBoolean());

        // Activating sending asks for confirmation, then leaves a message of notification type 2
        // in the backend's outbox.
        row.findViewById(R.id.textViewPush).performClick();
        confirm();
        assertEquals(2, backend.state().getAsJsonArray("outbox").get(0).getAsJsonObject().get("tipo_notificacion").getAsInt());
    }
}
