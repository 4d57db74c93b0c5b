/*
 * Drives the profile, follow, followers and live-map screens under Robolectric against an
 * in-process test backend seeded with two participants, Ana and Luis. Most tests log Ana in by
 * writing her identity straight into shared preferences, then act on a screen's views or dialogs
 * and call TestBackend.settle so requests and answers finish before asserting on the backend's
 * JSON state or on the preferences the screen wrote. Luis's training is simulated by posting to
 * the backend as his phone would. Tests that open the follow screen keep its controller in a field
 * so the teardown can close it.
 */
package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.ResourceIds;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.Views;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.google.android.gms.maps.GoogleMap;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

import backend.Backend;

/** J39 profile, J40 following a training, J41 followers, J42 live trainings map. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @Rule
    public final AppReset appReset = new AppReset();

    /** Ana, and Luis who trains in public with the code LUIS1. */
    static final String DATA = "{\"participantes\":[{\"id\":5,\"dni\":\"ana@correo.es\",\"nombre\":\"Ana\",\"apellidos\":\"García\",\"telefono\":\"600\"},"
            + "{\"id\":6,\"dni\":\"luis@correo.es\",\"nombre\":\"Luis\",\"apellidos\":\"Pérez\",\"pass\":\"LUIS1\",\"visibilidad\":1}]}";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes Ana's session keys with commit, which writes synchronously, so a screen built on the
     * next line already reads her as logged in; no server call is made.
     */
    private static void logIn() {
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", "ana@correo.es")
                .putString("preferences.nowrun.id_participante", "5").putString("preferences.nowrun.nombre_", "Ana")
                .putString("preferences.nowrun.apellidos", "García").putString("preferences.nowrun.telefono", "600").commit();
    }

    /** Luis's phone: a training started and one fix sent. */
    private static void luisTrains() throws Exception {
        // The start action must come first: the geolocation update that follows carries latitude
        // 40.45, which the follow-code test later waits to see stored as the last followed point.
        TestBackend.post("/v2/accion_entreno.php", "id_participante", "6", "accion", "inicio", "bateria_inicial", "90");
        TestBackend.post("/v4/entreno/actualizar_geolocalizacion_entreno.php", "id_participante", "6", "latitud", "40.45",
                "longitud", "-3.7", "precision", "5", "altitud", "650", "velocidad", "3", "distancia_recorrida", "1200", "frecuencia_envio", "5");
    }

    private ActivityController<SeguimientoActivity> following;

    /** Closes the follow screen, which stops its polling, and takes in its last answers. */
    @After
    public void close() throws InterruptedException {
        if (following == null) return;
        // Pause, stop and destroy are called in the lifecycle's own order; a screen left open
        // would keep polling the backend into the next test.
        following.pause().stop().destroy();
        TestBackend.settle();
    }

    /**
     * Casts the latest dialog to AlertDialog, so it throws ClassCastException if another dialog
     * type is on top; idling the main looper afterwards runs whatever the click posted.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject person(Backend backend, int index) {
        return backend.state().getAsJsonArray("participantes").get(index).getAsJsonObject();
    }

    @Test
    public void theProfileSavesTheNamesAndThePhotoThatTheServerServesBack() throws Exception {
        Backend backend = TestBackend.with(DATA);
        logIn();
        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();

        ((EditText) profile.findViewById(R.id.editTextApellidos)).setText("García Ruiz");
        // Saving asks for confirmation first, so the click alone sends nothing; positive accepts
        // it and settle waits for the update to reach the backend.
        profile.findViewById(R.id.textViewRegistrar).performClick();
        positive();
        TestBackend.settle();
        assertEquals("García Ruiz", person(backend, 0).get("apellidos").getAsString());

        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Feeds the screen an activity result carrying a 40 by 40 bitmap under the data extra; the
        // screen uploads it, and the next assertions require the stored photo URL to match the
        // server's record.
        profile.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        TestBackend.settle();
        String url = PreferencesManager.getPreferences(app()).getString("preferences.nowrun.photo_participante", "");
        assertEquals(url, person(backend, 0).get("photo").getAsString());
        // The stored URL must also open and return bytes, so the backend really serves the
        // uploaded image back rather than only recording a link.
        assertTrue(new URL(url).openStream().readAllBytes().length > 0);
    }

    @Test
    public void deletingMyLocationsWhenThereAreNoneSaysSo() throws Exception {
        TestBackend.with(DATA);
        logIn();
        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();

        // With no locations saved for Ana, the delete request still goes out after confirmation,
        // and its answer appears as a second dialog with the already-deleted text.
        shadowOf(profile).clickMenuItem(R.id.action_privacidad);
        positive();
        TestBackend.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app().getString(R.string.localizacion_ya_eliminada), ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentText().toString());
    }

    @Test
    public void aFollowCodeShowsThatTrainingOnThePersonalMap() throws Exception {
        TestBackend.with(DATA);
        logIn();
        luisTrains();
        following = Robolectric.buildActivity(SeguimientoActivity.class).setup();
        SeguimientoActivity follow = following.get();

        ((ViewPager) follow.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The menu holds the personal tab's items alone.
        android.view.Menu menu = ((android.widget.Toolbar) follow.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_seguimiento) != null && menu.findItem(R.id.action_listado) == null && menu.findItem(R.id.action_entreno_directo) == null);
        // The follow-code dialog appears asynchronously, so the test idles until it shows before
        // typing into its first EditText.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Views.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("LUIS1");
        positive();
        TestBackend.settle();
        assertEquals(6, PreferencesManager.getPreferences(app()).getInt("preferences.nowrun.entreno.id_participante_seguimiento", 0));
        // The last point comes through the screen's polling, so the test idles until the stored
        // latitude string equals the 40.45 that luisTrains posted.
        assertTrue(TestBackend.idleUntil(() -> "40.45".equals(PreferencesManager.getPreferences(app()).getString("preferences.nowrun.entreno.lastpointseguiento.latitud", ""))));
    }

    @Test
    public void backOnTheHubOpenedByAPushClosesTheOpenListBeforeGoingHome() throws Exception {
        TestBackend.with(DATA);
        logIn();
        // Opens the screen as a notification would, with a notification type extra and Luis's id;
        // opening the list menu then puts a list on top of the hub.
        Intent push = new Intent(app(), SeguimientoActivity.class).putExtra("tipo_notificacion", "3").putExtra("id_participante", "6");
        following = Robolectric.buildActivity(SeguimientoActivity.class, push).setup();
        SeguimientoActivity follow = following.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(follow).clickMenuItem(R.id.action_listado);

        // The first back only closes the open list, so nothing is started; the second starts the
        // home screen and finishes this one.
        follow.onBackPressed();
        assertNull(shadowOf(follow).getNextStartedActivity());
        follow.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(follow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(follow.isFinishing());
    }

    @Test
    public void anUnknownFollowCodeFindsNobody() throws Exception {
        TestBackend.with(DATA);
        logIn();
        following = Robolectric.buildActivity(SeguimientoActivity.class).setup();
        SeguimientoActivity follow = following.get();

        ((ViewPager) follow.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // NADIE matches no participant's pass in DATA, so after confirming both preferences keep
        // the defaults passed to their getters.
        Views.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("NADIE");
        positive();
        TestBackend.settle();
        assertEquals(0, PreferencesManager.getPreferences(app()).getInt("preferences.nowrun.entreno.id_participante_seguimiento", 0));
        assertEquals("", PreferencesManager.getPreferences(app()).getString("preferences.nowrun.entreno.lastpointseguiento.latitud", ""));
    }

    @Test
    public void aFollowerFollowsAndStopsFollowingAPublicTrainer() throws Exception {
        Backend backend = TestBackend.with(DATA);
        logIn();
        SeguidoresActivity followers = Robolectric.buildActivity(SeguidoresActivity.class).setup().get();
        TestBackend.settle();

        ListView list = followers.findViewById(R.id.listViewSeguidores);
        // Only one of the two participants in DATA is listed; the test then follows and unfollows
        // through that single row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.textViewSeguir).performClick();
        TestBackend.settle();
        assertEquals(6, backend.state().getAsJsonArray("seguimientos").get(0).getAsJsonObject().get("id_participante_seguido").getAsInt());

        // Passing the earlier row as the convert view makes the adapter rebind it with the new
        // follow state, so the same button now unfollows and the backend's seguimientos list
        // empties.
        list.getAdapter().getView(0, row, list).findViewById(R.id.textViewSeguir).performClick();
        TestBackend.settle();
        assertEquals(0, backend.state().getAsJsonArray("seguimientos").size());
    }

    @Test
    public void theLiveMapCountsWhoTrainsNow() throws Exception {
        TestBackend.with(DATA);
        luisTrains();
        EntrenoDirectoActivity live = Robolectric.buildActivity(EntrenoDirectoActivity.class).setup().get();
        TestBackend.settle();
        // The total label, found by a generated id, must end with the number of people training,
        // which is one here: Luis, started by luisTrains with nobody logged in.
        assertTrue(((TextView) live.findViewById(ResourceIds.IdConstants.total)).getText().toString().endsWith(": 1"));
        GoogleMap map = EventoActivityTest.mapOf(live);
        assertEquals(1, map.getMarkers().size());
    }
}
