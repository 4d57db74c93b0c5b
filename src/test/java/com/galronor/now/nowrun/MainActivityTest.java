/*
 * Drives MainActivity against TestBackend. Each test loads its own backend data and then builds
 * the activity through home(), which waits for the startup requests to be answered. It then clicks
 * menu items, views or drawer items and checks row counts, menu items, dialog texts, toasts,
 * started intents or the backend's stored state. The AppReset rule keeps singletons from one test
 * out of the next. EVENTS is a JSON fragment with no outer braces, so a test can wrap it as it is,
 * put a "version" member before it or splice text into it.
 */
package com.galronor.now.nowrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galronor.now.nowrun.activities.AvisoLegalActivity;
import com.galronor.now.nowrun.activities.WorldEventosActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.google.gson.JsonObject;
import com.proyecto.atoquedepito.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** J2 home, J3 refresh, J14 device check and J15 drawer extras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppReset appReset = new AppReset();

    /**
     * Holds three events (one of tipo 1, two of tipo 2), each with one modalidad, and participant
     * 5. Other tests search this text for "frecuencia_loc\":60}" and "}],\"modalidades\":[". If
     * either piece stops appearing, their replace calls change nothing and those tests fail on
     * timeouts rather than on the edit.
     */
    static final String EVENTS = "\"eventos\":["
            + "{\"id\":1,\"denominacion\":\"Vuelta en bici\",\"tipo\":1,\"estado\":1,\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 14:00:00\",\"frecuencia_loc\":60},"
            + "{\"id\":2,\"denominacion\":\"Carrera popular\",\"tipo\":2,\"estado\":1,\"fecha_inicio\":\"2030-06-01 09:00:00\",\"fecha_fin\":\"2030-06-01 12:00:00\",\"frecuencia_loc\":60},"
            + "{\"id\":3,\"denominacion\":\"Trail nocturno\",\"tipo\":2,\"estado\":1,\"fecha_inicio\":\"2030-07-01 21:00:00\",\"fecha_fin\":\"2030-07-02 03:00:00\",\"frecuencia_loc\":60}],"
            + "\"modalidades\":[{\"id\":11,\"id_evento\":1,\"denominacion\":\"Larga\"},{\"id\":21,\"id_evento\":2,\"denominacion\":\"10K\"},{\"id\":31,\"id_evento\":3,\"denominacion\":\"25K\"}],"
            + "\"participantes\":[{\"id\":5,\"dni\":\"ana@correo.es\",\"nombre\":\"Ana\",\"apellidos\":\"García\"}]";

    /**
     * setup() runs the activity through create, start and resume, and settle() then waits until
     * its startup calls to the backend have stopped being answered.
     */
    private static MainActivity home() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        return activity;
    }

    /** Rows listed on the page, less the banner row. */
    private static int events(MainActivity activity, int page) {
        // The page is taken as the pager's child at that index, so this relies on the page views
        // being attached in tab order.
        ViewGroup container = (ViewGroup) ((ViewPager) activity.findViewById(R.id.container)).getChildAt(page);
        RecyclerView list = container.findViewById(R.id.listViewEventos);
        // One row is the banner, so a list holding only the banner counts 0, the same as a list
        // with no adapter yet.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    private static android.view.Menu menu(MainActivity activity) {
        // The menu is read from the toolbar, which must be an android.widget.Toolbar for the cast
        // to succeed.
        return ((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * The participant is written to preferences before any activity exists, so this must run
     * before home() for the activity to start as participant 5.
     */
    private static void logIn() {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).editor
                .putString("preferences.nowrun.dni_participante", "ana@correo.es")
                .putString("preferences.nowrun.id_participante", "5").commit();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog yields an empty string, so the contains() checks simply
        // fail instead of throwing.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first and puts each TextView's text on its own line, whether or not
     * that view is visible.
     */
    private static String text(android.view.View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void refreshDownloadsTheEventsAndTheTabsListThemByType() throws Exception {
        TestBackend.with("{" + EVENTS + "}");
        MainActivity activity = home();
        // Nothing is listed until a refresh, even though the backend already holds the three
        // events.
        assertEquals(0, events(activity, 0));

        shadowOf(activity).clickMenuItem(R.id.action_refresh);

        // Page 0 lists all three events, tab 1 ("Bici") lists the one event of tipo 1, and page 2
        // lists the two events of tipo 2.
        assertTrue(TestBackend.idleUntil(() -> events(activity, 0) == 3));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Bici", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(1, events(activity, 1));
        assertEquals(2, events(activity, 2));

        // The next refresh brings a finished race to every tab that lists races; its row tells when it began.
        TestBackend.with("{" + EVENTS.replace("}],\"modalidades\":[", "},{\"id\":4,\"denominacion\":\"Carrera pasada\",\"tipo\":2,\"estado\":1,"
                + "\"fecha_inicio\":\"2024-09-02 07:45:00\",\"fecha_fin\":\"2024-09-02 16:20:00\",\"frecuencia_loc\":60}],\"modalidades\":[{\"id\":41,\"id_evento\":4,\"denominacion\":\"10K\"},") + "}");
        // The splice above puts event 4 after event 3 and puts its modalidad 41 at the head of the
        // modalidades array. Page 0 therefore goes from 3 rows to 4 and page 2 from 2 rows to 3.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertTrue(TestBackend.idleUntil(() -> events(activity, 0) == 4));
        assertEquals(3, events(activity, 2));
        assertEquals("Comienza 02/09 a las 07:45h", ((TextView) AccountTest.row(activity, 4).findViewById(R.id.textViewFecha)).getText().toString());
    }

    @Test
    public void anEmptyEventListLeavesTheTabsEmpty() throws Exception {
        TestBackend.with("{\"eventos\":[],\"modalidades\":[]}");
        MainActivity activity = home();

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // With no row count to wait for, settle() waits for the backend to go quiet instead.
        TestBackend.settle();

        // All three pages are checked, because an empty download must not leave rows from any tab.
        for (int page = 0; page < 3; page++) assertEquals(0, events(activity, page));
    }

    @Test
    public void theWorldMapShowsTheUnfinishedEventsAsClusteredImages() throws Exception {
        // Events 1 and 2 at one place, event 3 far away, with an image that fails to load.
        String place = "\"frecuencia_loc\":60,\"latitud\":40.4,\"longitud\":-3.7,\"imagen\":\"img/evento1.png\"}";
        // replaceFirst takes a regex; here the pattern matches literally. The first call rewrites
        // event 1's ending, and the second then matches event 2's ending, since event 1's no
        // longer matches. Event 3 gets its own place and image right after its id.
        String located = EVENTS.replaceFirst("\"frecuencia_loc\":60}", place).replaceFirst("\"frecuencia_loc\":60}", place)
                .replace("\"id\":3,", "\"id\":3,\"latitud\":41.4,\"longitud\":2.2,\"imagen\":\"img/ninguna.png\",");
        TestBackend.with("{" + located + "}");
        MainActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestBackend.settle();

        shadowOf(activity).clickMenuItem(R.id.action_world);
        // Robolectric only records the intent for the world screen, so the test builds that
        // activity from the recorded intent.
        WorldEventosActivity world = Robolectric.buildActivity(WorldEventosActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        GoogleMap map = com.galronor.now.nowrun.activities.EventoActivityTest.mapOf(world);
        // The map has three events but only two markers. The checks below require event 3's own
        // title even though its image fails to load, and they require that no marker carry event
        // 1's title, since event 1 shares its place with event 2.
        assertTrue(TestBackend.idleUntil(() -> map.getMarkers().size() == 2));
        List<String> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) shown.add(marker.getTitle());
        assertTrue(shown.toString(), shown.contains("Trail nocturno"));
        assertFalse(shown.contains("Vuelta en bici"));
    }

    @Test
    public void aGuestIsAskedHowTheyUseTheApp() throws Exception {
        TestBackend.with("{" + EVENTS + "}");
        MainActivity activity = home();

        // Without logIn() the app treats the user as a guest: it shows the usage prompt, offers
        // the world item and omits log-off.
        assertTrue(latestDialogText().contains("¿Cómo vas a usar la aplicación?"));
        assertNotNull(menu(activity).findItem(R.id.action_world));
        assertNull(menu(activity).findItem(R.id.action_log_off));
    }

    @Test
    public void aParticipantGetsTheirMenuAndReportsTheirAccess() throws Exception {
        Backend backend = TestBackend.with("{" + EVENTS + "}");
        logIn();
        MainActivity activity = home();

        assertNotNull(menu(activity).findItem(R.id.action_log_off));
        // The startup access report stores the version the app sends on the participant's backend
        // record.
        JsonObject participant = backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject();
        assertEquals("207", participant.get("app_version").getAsString());
        assertFalse(latestDialogText().contains("¿Cómo vas a usar la aplicación?"));
    }

    @Test
    public void anOutdatedAppIsOfferedTheUpdate() throws Exception {
        // This test and the next differ only in codigo and url, which decide whether the update
        // message appears for a logged-in participant.
        TestBackend.with("{\"version\":{\"codigo\":2,\"url\":\"http://nowrun.example/app\",\"mensaje\":\"Hay una versión nueva\"}," + EVENTS + "}");
        logIn();
        home();

        assertTrue(latestDialogText().contains("Hay una versión nueva"));
    }

    @Test
    public void anUpToDateAppShowsNoUpdateDialog() throws Exception {
        TestBackend.with("{\"version\":{\"codigo\":0,\"url\":\"\",\"mensaje\":\"Hay una versión nueva\"}," + EVENTS + "}");
        logIn();
        home();

        assertFalse(latestDialogText().contains("Hay una versión nueva"));
    }

    @Test
    public void theTestButtonShowsTheDeviceCheck() throws Exception {
        TestBackend.with("{" + EVENTS + "}");
        MainActivity activity = home();

        activity.findViewById(R.id.textViewTest).performClick();

        assertTrue(latestDialogText().contains("Resultado de la comprobación"));
    }

    @Test
    public void theDrawerOpensTheLegalNoticeTheContactAndTheSettingsNotice() throws Exception {
        TestBackend.with("{" + EVENTS + "}");
        MainActivity activity = home();

        // The added items exist only to carry the drawer ids into onNavigationItemSelected; their
        // "x" titles play no part.
        activity.onNavigationItemSelected(menu(activity).add(0, R.id.aviso_legal, 0, "x"));
        assertEquals(AvisoLegalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(menu(activity).add(0, R.id.contacto, 0, "x"));
        assertTrue(latestDialogText().contains("Contacto"));
        activity.onNavigationItemSelected(menu(activity).add(0, R.id.ajustes, 0, "x"));
        // The settings entry opens nothing; it only shows this toast.
        assertEquals("Próximamente", ShadowToast.getTextOfLatestToast());
    }
}
