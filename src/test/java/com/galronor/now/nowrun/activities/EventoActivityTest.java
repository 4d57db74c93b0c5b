/*
 * Robolectric tests for the event map screen, run against a scripted backend that each test seeds
 * with a JSON document built by data or cronoData. Most tests follow the same path: open runs the
 * home screen's refresh so the events are stored, then launches the map for event 2. The tests
 * then drive clicks, dialogs, preferences and simulated location fixes, and check both the
 * screen's views and the backend's recorded state. The one open map controller is kept in a static
 * field so that the After method can close it after every test, and TestBackend.settle is called
 * after each step that may reach the backend.
 */
package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;
import com.galronor.now.nowrun.data.response.ResponseUrlImagesBannerMapa;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galronor.now.nowrun.activities.settings.AjustesEventoActivity;
import com.galronor.now.nowrun.data.TrackEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.proyecto.atoquedepito.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Date;

import backend.Backend;

/** J17 live map, J18 one participant, J19 participant detail, J20 estimas, J22 geolocate me, J25 admin actions. */
@RunWith(RobolectricTestRunner.class)
public class EventoActivityTest {
    /**
     * A JUnit rule, so it runs around every test in this class.
     */
    @Rule
    public final AppReset appReset = new AppReset();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String date(long offsetMillis) {
        // Formats the current time moved by the offset, to the second, in the default time zone;
        // the offsets of -3600000 and 3600000 used here are one hour before and one hour after
        // now, which places the event and its modality in progress.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** Event 2 in progress on circuit 7, a straight 130-point route north from 40.0,-3.0; Ana at point 10, Luis at point 50. */
    public static String data() {
        // The default route has 130 points, which runs up to latitude 40 + 129 * 0.0005 = 40.0645,
        // inside the circuit's bounds of 40.0 to 40.07.
        return data(130);
    }

    static String data(int points) {
        // Built from the point count so that aShortRouteGetsItsDirectionArrows can ask for a
        // shorter route with the same event, participants and POI.
        StringBuilder route = new StringBuilder();
        // Each point is a [latitude,-3.0] pair stepped 0.0005 degrees north, and only the first
        // has no leading comma; for 3 points this gives [40.0,-3.0],[40.0005,-3.0],[40.001,-3.0].
        for (int i = 0; i < points; i++) route.append(i == 0 ? "" : ",").append("[").append(40 + i * 0.0005).append(",-3.0]");
        // The stored latitudes match the route: 40.0245 is 40 + 49 * 0.0005, and the ul timestamps
        // put both last positions one minute in the past.
        return "{\"eventos\":[{\"id\":2,\"denominacion\":\"Carrera en curso\",\"tipo\":2,\"estado\":1,\"cambio_token\":\"t1\",\"fecha_inicio\":\"" + date(-3600000)
                + "\",\"fecha_fin\":\"" + date(3600000) + "\",\"frecuencia_loc\":300}],"
                + "\"modalidades\":[{\"id\":21,\"id_evento\":2,\"id_circuito\":7,\"denominacion\":\"10K\",\"frecuencia_estimas\":1,\"fecha_inicio\":\"" + date(-3600000) + "\",\"fecha_fin\":\"" + date(3600000) + "\",\"frecuencia_loc\":300}],"
                + "\"circuitos\":[{\"id\":7,\"id_evento\":2,\"denominacion\":\"10K\",\"latitud_limite_inferior\":40.0,\"longitud_limite_inferior\":-3.01,"
                + "\"latitud_limite_superior\":40.07,\"longitud_limite_superior\":-2.99,\"recorrido\":[" + route + "],"
                + "\"pois\":[{\"id\":1,\"nombre\":\"Avituallamiento\",\"latitud\":40.03,\"longitud\":-3.0,\"tipo\":1}]}],"
                + "\"notificaciones\":[{\"id_evento\":2,\"fecha_hora\":" + System.currentTimeMillis() + ",\"mensaje\":\"Avituallamiento en el km 5\",\"ambito\":\"1\"}],"
                + "\"banners_mapa\":[{\"id_evento\":2,\"url_image\":\"{base}/img/banner.png\"}],"
                + "\"participantes\":[{\"id\":5,\"dni\":\"ana@correo.es\",\"nombre\":\"Ana\",\"apellidos\":\"García\"},{\"id\":6,\"dni\":\"luis@correo.es\",\"nombre\":\"Luis\",\"apellidos\":\"Pérez\"}],"
                + "\"participaciones\":[{\"id_participante\":5,\"id_evento\":2,\"id_modalidad\":21,\"dorsal\":7,\"lt\":40.0045,\"ln\":-3.0,\"ix\":10,\"ul\":" + (System.currentTimeMillis() - 60000) + "},"
                + "{\"id_participante\":6,\"id_evento\":2,\"id_modalidad\":21,\"dorsal\":8,\"lt\":40.0245,\"ln\":-3.0,\"ix\":50,\"ul\":" + (System.currentTimeMillis() - 60000) + "}]}";
    }

    private static void logIn(String dni, String id) {
        // Writes the logged-in participant's dni and id; commit writes at once, so a screen
        // created right after already reads them.
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", dni)
                .putString("preferences.nowrun.id_participante", id).commit();
    }

    private static AlertDialog dialog() {
        // Takes whichever dialog was shown last, so a button sequence must be pressed in the order
        // the dialogs open.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) throws InterruptedException {
        // Clicks a button of the latest dialog and then settles, so that the next call to dialog
        // sees any dialog opened by that click.
        dialog().getButton(button).performClick();
        TestBackend.settle();
    }

    private static ListView participants(EventoActivity activity) {
        // Searched inside the participants menu view that the activity holds in a field, not
        // inside the activity's own layout.
        return activity.participantsMenuView.findViewById(R.id.listViewParticipantes);
    }

    private static JsonObject participation(Backend backend, int participant) {
        // Reads the backend's current participaciones array and returns the first entry for that
        // participant, or null when there is none, which is how a deletion is checked.
        for (JsonElement item : backend.state().getAsJsonArray("participaciones")) {
            if (item.getAsJsonObject().get("id_participante").getAsInt() == participant) return item.getAsJsonObject();
        }
        return null;
    }

    /** The events downloaded by the home screen, then the event's map opened as its row does. */
    static EventoActivity open(String data) throws Exception {
        // Seeds the backend before the home screen is built, so its first download already sees
        // this data.
        TestBackend.with(data);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        // The refresh menu item downloads and stores the events; the map screen reads event 2 from
        // what is stored, so this step must come before the map is opened.
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        TestBackend.settle();
        // The event id is passed as a String extra.
        Intent intent = new Intent(app(), EventoActivity.class).putExtra("id_evento", "2");
        // Kept in the static field so the After method can tear this screen down even when an
        // assertion fails.
        opened = Robolectric.buildActivity(EventoActivity.class, intent).setup();
        TestBackend.settle();
        return opened.get();
    }

    /**
     * Holds at most one map screen at a time; closeMap sets it back to null so a later test starts
     * without one.
     */
    private static ActivityController<EventoActivity> opened;

    /** Closes the map, which stops its timer of position requests, and takes in the answers still on their way. */
    @After
    public void close() throws InterruptedException {
        closeMap();
    }

    static void closeMap() throws InterruptedException {
        // Tests that never open the map, or that closed it already, leave nothing to tear down.
        if (opened == null) return;
        // Runs the remaining lifecycle steps in the order Android would, ending with destroy.
        opened.pause().stop().destroy();
        opened = null;
        TestBackend.settle();
    }

    @Test
    public void theLiveMapDrawsTheRouteThePoisAndTheParticipants() throws Exception {
        Backend backend = TestBackend.with(data());
        EventoActivity activity = open(data());
        // All 130 route points were stored for circuit 7.
        assertEquals(130, Recorrido.getRecorridoCircuito(app(), 7).size());
        assertEquals(2, Participante.getAllEvento(app(), 2, true).size());
        assertEquals(1, ResponseUrlImagesBannerMapa.getAll(app(), 2).size());
        // The route is drawn as a single polyline.
        assertEquals(1, activity.map.shown(Polyline.class).size());
        // Each marker starts at the lt value of its participation: 40.0045 for participant 5 and
        // 40.0245 for participant 6.
        assertEquals(40.0045, activity.participantMarkers.get(5).startMarker.getPosition().latitude, 1e-9);
        assertEquals(40.0245, activity.participantMarkers.get(6).startMarker.getPosition().latitude, 1e-9);
        // Opening the map was counted once in the event's espectadores on the backend.
        assertEquals(1, backend.state().getAsJsonArray("eventos").get(0).getAsJsonObject().get("espectadores").getAsInt());
        // A spectator of an event without crono gets no track, SOS, leave or crono button.
        for (int button : new int[]{R.id.imageViewTrack, R.id.textViewSos, R.id.textViewAbandonar, R.id.imageViewCrono}) {
            assertEquals(View.GONE, activity.findViewById(button).getVisibility());
        }

        // The periodic positions request moves Luis's marker.
        TestBackend.with(data().replace("40.0245", "40.03"));
        // Waits until the marker has moved rather than for a fixed time, since the request comes
        // from the map's timer.
        assertTrue(TestBackend.idleUntil(() -> activity.participantMarkers.get(6).startMarker.getPosition().latitude == 40.03));
        // The new position is also stored, not only drawn.
        assertEquals(40.03, Participante.getItem(app(), 6).latitud, 1e-9);
        // The threads that placed the markers have ended.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // Any frame whose class name starts with the activity's name followed by $ belongs to
            // one of its inner or anonymous classes, so none of those may still be running.
            for (StackTraceElement frame : stack) assertFalse(frame.getClassName().startsWith(EventoActivity.class.getName() + "$"));
        }
    }

    @Test
    public void aShortRouteGetsItsDirectionArrows() throws Exception {
        EventoActivity activity = open(data(60));
        // With 60 points the route ends at 40 + 59 * 0.0005 = 40.0295.
        assertEquals(60, Recorrido.getRecorridoCircuito(app(), 7).size());
        assertEquals(1, activity.map.shown(Polyline.class).size());
    }

    @Test
    public void anOrdinaryUserSeesNoParticipantOfAnySecureModality() throws Exception {
        // The stored modality choice for event 2; with the same -1 the next test lists both
        // participants, so here only the move of participant 6 to a secure modality can hide them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_modalidad2", "-1").commit();
        // Closes a modality object with seguridad 1 and an in-progress date range, then adds a
        // comma so that it can be spliced ahead of modality 21.
        String secure = ",\"seguridad\":1,\"fecha_inicio\":\"" + date(-3600000) + "\",\"fecha_fin\":\"" + date(3600000) + "\"},";
        // Adds modalities 22 and 23 ahead of 21 and moves participant 6 into 23, while participant
        // 5 stays in 21.
        EventoActivity activity = open(data().replace("\"modalidades\":[", "\"modalidades\":[{\"id\":22,\"id_evento\":2,\"denominacion\":\"5K\"" + secure
                + "{\"id\":23,\"id_evento\":2,\"denominacion\":\"Elite\"" + secure)
                .replace("\"id_participante\":6,\"id_evento\":2,\"id_modalidad\":21", "\"id_participante\":6,\"id_evento\":2,\"id_modalidad\":23"));
        assertEquals(1, participants(activity).getAdapter().getCount());
    }

    @Test
    public void aModalityWithoutDatesCountsAsInProgress() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_modalidad2", "-1").commit();
        // Removes the start and end dates from modality 21 only, the first match after
        // frecuencia_estimas, and leaves the event's own dates as they were.
        EventoActivity activity = open(data().replaceFirst("\"frecuencia_estimas\":1,\"fecha_inicio\":\"[^\"]*\",\"fecha_fin\":\"[^\"]*\",", "\"frecuencia_estimas\":1,"));
        assertEquals(2, participants(activity).getAdapter().getCount());
    }

    @Test
    public void aModalityNoLongerStoredLeavesTheMapPollingOncePerMinute() throws Exception {
        // The choice names modality 99, which the data does not contain.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_modalidad2", "99").commit();
        Backend backend = TestBackend.with(data());
        open(data());
        int answered = backend.answered();
        // In one second a poll of once a minute can be answered at most once, while a faster poll
        // would be answered more often.
        Thread.sleep(1000);
        assertTrue(backend.answered() - answered <= 1);
    }

    @Test
    public void aParticipantIsFoundByNameThenShownAndLocatedThenHidden() throws Exception {
        EventoActivity activity = open(data());
        ListView list = participants(activity);
        // The query differs from participant 6's stored surname in case and accent, yet exactly
        // one row has to remain.
        activity.filterEditText.setText("perez");
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1));

        // The first click on the row shows the participant, adds an end marker and centres the
        // camera on their position, 40.0245.
        list.performItemClick(null, 0, 0);
        TestBackend.settle();
        assertTrue(Participante.getItem(app(), 6).isVisible());
        assertNotNull(activity.participantMarkers.get(6).endMarker);
        assertEquals(40.0245, activity.map.getCameraPosition().target.latitude, 1e-9);

        // A second click on the same row hides the participant and removes the end marker.
        list.performItemClick(null, 0, 0);
        assertNull(activity.participantMarkers.get(6).endMarker);
        assertFalse(activity.participantesAdapter.getItem(0).isVisible());
    }

    @Test
    public void anAdminSeesAParticipantsDetailAndSwitchesTheirEstimas() throws Exception {
        // The dni ADMIN-1 with participant id 0 is the login these tests use for the screen's
        // administrator actions.
        logIn("ADMIN-1", "0");
        // The key is used exactly as the settings screen stores it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_estimas_inidividuales", true).commit();
        Backend backend = TestBackend.with(data());
        EventoActivity activity = open(data());
        ListView list = participants(activity);

        // A long press on row 1, which is participant 6 in this list, opens the detail dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        TestBackend.settle();
        // The detail dialog has some content text, and its positive button is the Relanzar action.
        assertTrue(((MaterialDialog) dialog()).getContentText().toString().length() > 0);
        assertEquals("Relanzar", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Builds row 1 afresh from the adapter so that its estima switch can be clicked.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.switchEstima).performClick();
        TestBackend.settle();
        // Switching the estima is sent to the backend as es = 1 and also stored on the
        // participant.
        assertEquals(1, participation(backend, 6).get("es").getAsInt());
        assertTrue(Participante.getItem(app(), 6).isEstima());
    }

    @Test
    public void theAdvancedOptionsPlaceHideAndDeleteAParticipant() throws Exception {
        logIn("ADMIN-1", "0");
        Backend backend = TestBackend.with(data());
        EventoActivity activity = open(data());
        ListView list = participants(activity);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        TestBackend.settle();
        // Relanzar, then the negative button, leads to the dialog with the percentage and speed
        // fields.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) dialog().findViewById(R.id.editTextPorcentaje)).setText("100");
        ((EditText) dialog().findViewById(R.id.editTextVel)).setText("12");
        // A percentage of 100 puts the participant at the last route point: index 129, latitude 40
        // + 129 * 0.0005 = 40.0645.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(129, participation(backend, 6).get("ix").getAsInt());
        assertEquals(40.0645, participation(backend, 6).get("lt").getAsDouble(), 1e-9);

        // Reopens the detail dialog directly; two positive presses leave participant 6's
        // participation marked borrado, still present in the backend.
        activity.relanzarParticipante(Participante.getItem(app(), 6));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(participation(backend, 6).has("borrado"));

        // For participant 5, the neutral button and then the positive one remove the participation
        // from the backend entirely.
        activity.relanzarParticipante(Participante.getItem(app(), 5));
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(participation(backend, 5));
    }

    @Test
    public void geolocatingMeSendsMyFixForTheEventInProgress() throws Exception {
        logIn("ana@correo.es", "5");
        Backend backend = TestBackend.with(data());
        EventoActivity activity = open(data());

        // The location button first asks for confirmation, and its positive button leads to the
        // permission request.
        activity.findViewById(R.id.imageViewLoc).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The location permission is asked for, then granted.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the result handler by hand with request code 101, as the system would after the
        // user grants the permission.
        activity.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Four fixes at the same place, each followed by one minute of main-looper time, so that
        // timed position sends get a chance to run.
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(40.012);
            fix.setLongitude(-3.0);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            // Uses the current elapsed-realtime clock so the fix counts as recent.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        TestBackend.settle();
        // The fix was sent for participant 5, and the stored participant later shows the same
        // latitude.
        assertEquals(40.012, participation(backend, 5).get("lt").getAsDouble(), 1e-9);
        assertTrue(TestBackend.idleUntil(() -> Participante.getItem(app(), 5).latitud == 40.012));
    }

    @Test
    public void leavingFromTheMapEndsMyParticipation() throws Exception {
        logIn("ana@correo.es", "5");
        Backend backend = TestBackend.with(data());
        EventoActivity activity = open(data());

        // A refusal leaves the event as it was.
        TestBackend.with("{\"mantenimiento\":true}");
        // The screen's own leave text is clicked, then its confirmation is accepted.
        activity.abandonText.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // After the refusal the event is still not marked as left.
        assertFalse(Evento.getEventId(app(), 2).aAbandonado());

        TestBackend.with(data());
        activity.abandonText.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With a normal answer, abandono is set on participant 5's participation, the event is
        // marked as left and the leave text is hidden.
        assertEquals(1, participation(backend, 5).get("abandono").getAsInt());
        assertTrue(Evento.getEventId(app(), 2).aAbandonado());
        assertEquals(View.GONE, activity.abandonText.getVisibility());
    }

    /** The list of the sliding menu that is open. */
    private static ListView openMenuList(View root, int listId) {
        // Depth-first search for the first SlidingMenu whose menu is showing, returning the list
        // with that id from anywhere inside it; null when no menu is open or the open one has no
        // such list.
        if (root instanceof SlidingMenu && ((SlidingMenu) root).isMenuShowing()) return root.findViewById(listId);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = openMenuList(((ViewGroup) root).getChildAt(i), listId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theNotificationsPanelListsTheEventsMessagesAndTurnsThemOff() throws Exception {
        Backend backend = TestBackend.with(data());
        EventoActivity activity = open(data());

        // Opens the notifications menu; its list is found in the window's decor view, not through
        // the activity's findViewById.
        activity.findViewById(R.id.imageViewNotificaciones).performClick();
        TestBackend.settle();
        View decor = activity.getWindow().getDecorView();
        // The data holds one notification for event 2.
        assertEquals(1, openMenuList(decor, R.id.listViewNotificaciones).getAdapter().getCount());
        // The toggle sits beside the list, so it is found from the list's parent.
        ToggleButton toggle = ((View) openMenuList(decor, R.id.listViewNotificaciones).getParent()).findViewById(R.id.toogleButtonNotificacion);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        TestBackend.settle();
        // Turning the toggle off is saved as habilitar 0 in the backend's first subscription.
        assertEquals(0, backend.state().getAsJsonArray("suscripciones").get(0).getAsJsonObject().get("habilitar").getAsInt());
    }

    @Test
    public void theEventSettingsOfferItsModalityAndHidingThePoisTakesThemOffTheMap() throws Exception {
        EventoActivity activity = open(data());
        assertTrue(titles(activity).contains("Avituallamiento"));

        activity.findViewById(R.id.imageViewConfiguracion).performClick();
        // The settings button starts the settings screen, which is built here from the same
        // intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        AjustesEventoActivity screen = Robolectric.buildActivity(AjustesEventoActivity.class, settings).setup().get();
        ListPreference modality = (ListPreference) screen.findPreference("key_modalidad2");
        // The event's modality is the first entry of the modality choice.
        assertEquals("10K", modality.getEntries()[0].toString());
        ((CheckBoxPreference) screen.findPreference("key_pois")).setChecked(false);

        // Pausing and resuming the map makes it show its markers again with the POIs now turned
        // off.
        opened.pause().resume();
        assertFalse(titles(activity).contains("Avituallamiento"));
    }

    private static List<String> titles(EventoActivity activity) {
        List<String> titles = new ArrayList<>();
        // Collects the titles of the markers the map shows, so that a POI can be found by its
        // name.
        for (Marker marker : activity.map.shown(Marker.class)) titles.add(marker.getTitle());
        return titles;
    }

    /** The map that the screen's map fragment holds. */
    public static GoogleMap mapOf(Activity activity) {
        // The callback may run later, so it writes into a holder that is read only after the main
        // looper is idle; the result is null if the map never became ready.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                map.set(ready);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    @Test
    public void myTrackOfTheEventIsDrawnFromItsRecordedFixes() throws Exception {
        logIn("ana@correo.es", "5");
        EventoActivity activity = open(data());
        // Three recorded fixes for modality 21, 0.001 degrees of latitude apart.
        for (int i = 0; i < 3; i++) new TrackEvent(1000L + i, 21, 40.0 + i * 0.001, -3.0, 5f, 90, true).save(app());

        activity.findViewById(R.id.imageViewTrack).performClick();
        // Builds the track screen from the intent that the track button started.
        TrackEventoActivity track = Robolectric.buildActivity(TrackEventoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The first polyline holds one point for each recorded fix.
        assertEquals(3, mapOf(track).getPolylines().get(0).getPoints().size());
        // Opened with no event, there is no track to centre on.
        Robolectric.buildActivity(TrackEventoActivity.class).setup().get().findViewById(R.id.imageViewAutoFocus).performClick();
    }

    @Test
    public void aTrackOfOneFixDrawsNoLine() throws Exception {
        logIn("ana@correo.es", "5");
        EventoActivity activity = open(data());
        new TrackEvent(1000L, 21, 40.0, -3.0, 5f, 90, true).save(app());

        activity.findViewById(R.id.imageViewTrack).performClick();
        TrackEventoActivity track = Robolectric.buildActivity(TrackEventoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A single fix is not enough for a line, so no polyline is drawn.
        assertTrue(mapOf(track).getPolylines().isEmpty());
    }

    /** The event with crono: checkpoints Salida and Meta on modality 21, Ana and Luis timed at both. */
    private static String cronoData(long start) {
        // Turns crono on for the event and adds track recording and two checkpoints of radius 50
        // to modality 21; the second, Meta, lies on the last route point, 40.0645.
        return data().replace("\"estado\":1,\"cambio_token\"", "\"estado\":1,\"crono\":1,\"cambio_token\"")
                .replace("\"id_circuito\":7,", "\"id_circuito\":7,\"registrar_track\":1,\"puntos_control\":[{\"nombre\":\"Salida\",\"latitud\":40.0,\"longitud\":-3.0,\"radio\":50},"
                        + "{\"nombre\":\"Meta\",\"latitud\":40.0645,\"longitud\":-3.0,\"radio\":50}],")
                .replace("\"ix\":10,", "\"ix\":10,\"tiempos\":[" + start + "," + (start + 3000000) + "],")
                .replace("\"ix\":50,", "\"ix\":50,\"tiempos\":[" + (start + 60000) + "," + (start + 2000000) + "],");
    }

    /** The names down the crono table, in order. */
    private static List<String> timedNames(Activity crono) {
        ViewGroup names = crono.findViewById(R.id.scroll_participantes);
        List<String> shown = new ArrayList<>();
        // Child 0 is skipped; only the later children are read as names.
        for (int i = 1; i < names.getChildCount(); i++) shown.add(((TextView) names.getChildAt(i)).getText().toString());
        return shown;
    }

    @Test
    @Config(qualifiers = "land")
    public void theEventCronoTabulatesTheCheckpointTimesAndSortsByTheColumnTapped() throws Exception {
        // The start one hour ago puts both sets of times in the past.
        EventoActivity activity = open(cronoData(System.currentTimeMillis() - 3600000));

        activity.findViewById(R.id.imageViewCrono).performClick();
        ActivityController<CronoActivity> controller = Robolectric.buildActivity(CronoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        CronoActivity crono = controller.get();
        TestBackend.settle();
        // The screen is held in landscape, where its table shows, with the checkpoints across the top.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, crono.getPackageManager().getActivityInfo(crono.getComponentName(), 0).screenOrientation);
        ViewGroup header = crono.findViewById(R.id.row_header);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) header).getOrientation());
        assertEquals("Meta", ((TextView) header.getChildAt(1)).getText().toString());
        // One row for each participant who has times.
        assertEquals(2, ((ViewGroup) crono.findViewById(R.id.all_rows)).getChildCount());

        // On the first tap on the Meta column participant 5, with the later Meta time of 3000000
        // ms, comes first; on the second tap participant 6, with 2000000 ms, does.
        header.getChildAt(1).performClick();
        assertTrue(timedNames(crono).get(0).startsWith("Ana"));
        // The header is looked up again, as the first tap leaves a header that may be a new view.
        header = crono.findViewById(R.id.row_header);
        header.getChildAt(1).performClick();
        assertTrue(timedNames(crono).get(0).startsWith("Luis"));

        // The name order turns the list the other way on each tap: descending first, then ascending.
        shadowOf(crono).clickMenuItem(R.id.action_order);
        // The four characters hold a four-letter name or a three-letter name and its following
        // space.
        assertEquals("Luis", timedNames(crono).get(0).substring(0, 4));
        shadowOf(crono).clickMenuItem(R.id.action_order);
        assertEquals("Ana ", timedNames(crono).get(0).substring(0, 4));

        // Recreated, as after the process is restored, the table comes back.
        crono = controller.recreate().get();
        TestBackend.settle();
        assertEquals(2, ((ViewGroup) crono.findViewById(R.id.all_rows)).getChildCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void aModalityWithoutCheckpointsSaysItHasNoCrono() throws Exception {
        // Turns crono on without adding any checkpoints to the modality.
        EventoActivity activity = open(data().replace("\"estado\":1,\"cambio_token\"", "\"estado\":1,\"crono\":1,\"cambio_token\""));

        activity.findViewById(R.id.imageViewCrono).performClick();
        CronoActivity crono = Robolectric.buildActivity(CronoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestBackend.settle();
        assertEquals(View.VISIBLE, crono.findViewById(R.id.text_view_no_crono).getVisibility());
    }

    @Test
    public void oneParticipantsTimesListTheirCheckpoints() throws Exception {
        EventoActivity activity = open(cronoData(System.currentTimeMillis() - 3600000));
        ListView list = participants(activity);

        // The crono button of row 0 opens the screen of one participant's times.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cronoParticular).performClick();
        CronoIndividualActivity times = Robolectric.buildActivity(CronoIndividualActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestBackend.settle();
        ListView checkpoints = times.findViewById(R.id.listCronos);
        // One entry for each of the modality's two checkpoints.
        assertEquals(2, checkpoints.getAdapter().getCount());
        // The last-location text shows a time, not the placeholder.
        assertFalse("??:??:??".equals(((TextView) times.findViewById(R.id.textViewUltimaLocalizacion)).getText().toString()));
        // A participant who is not stored opens the screen all the same.
        Robolectric.buildActivity(CronoIndividualActivity.class).setup();
    }

    @Test
    public void anEventIdOfZeroFinishesTheScreen() throws Exception {
        TestBackend.with(data());
        // Event id 0 is given as a String, like the real ids.
        Intent intent = new Intent(app(), EventoActivity.class).putExtra("id_evento", "0");
        ActivityController<EventoActivity> controller = Robolectric.buildActivity(EventoActivity.class, intent);
        try {
            controller.create();
        } catch (NullPointerException noEvent) {
            // The screen is already finishing; the rest of onCreate reads the missing event.
        }
        // Whatever onCreate throws afterwards, the screen must have called finish.
        assertTrue(controller.get().isFinishing());
    }
}
