/*
 * Records, loads and reviews trainings: drawing an event's track or a GPX file on the training map
 * and clearing them, backing finished trainings up and restoring them, and the history screens
 * that rename, export and delete one. recordTraining is the shared setup: it seeds the backend,
 * starts a training, feeds the location service seven positions and stops, leaving one finished
 * training in the database. Later checks read the map's polylines, the stored Training and Track
 * rows, preferences and the backend state.
 */
package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.Views;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.PaceEntry;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientos;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.model.Polyline;
import com.proyecto.atoquedepito.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** J32 training on a track or a GPX file, J37 Drive backup, J38 history. */
@RunWith(RobolectricTestRunner.class)
public class TrainingHistoryTest {
    @Rule
    public final AppReset appReset = new AppReset();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void close() throws InterruptedException {
        EventoActivityTest.closeMap();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A training of three kilometre-long steps, recorded by the app from start to stop. */
    private static Backend recordTraining() throws Exception {
        Backend backend = TestBackend.with(EntrenoActivityTest.DATA);
        EntrenoActivityTest.trainer();
        EntrenoActivity activity = Robolectric.buildActivity(EntrenoActivity.class).setup().get();
        activity.findViewById(R.id.textViewComenzar).performClick();
        // The service is built from the intent the start click issued and given one start command,
        // so the positions simulated next reach the recording.
        Robolectric.buildService(LocalizacionServiceEntrenamientos.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Latitude stays at 40.0 for i from 0 to 3, then rises by 0.009 degrees, about one
        // kilometre, for each of i 4 to 6: 40.009, 40.018, 40.027, about three kilometres in all.
        for (int i = 0; i < 7; i++) EntrenoActivityTest.fix(40.0 + Math.max(0, i - 3) * 0.009, 3f);
        // Stopping asks for confirmation; settle then waits for whatever the stop sends to the
        // backend.
        activity.findViewById(R.id.textViewParar).performClick();
        positive();
        TestBackend.settle();
        return backend;
    }

    private static List<Polyline> lines(Activity activity) {
        return EventoActivityTest.mapOf(activity).getPolylines();
    }

    @Test
    public void anEventTrackAndAGpxFileAreDrawnForTrainingAndCleared() throws Exception {
        EventoActivityTest.open(EventoActivityTest.data());
        EventoActivityTest.closeMap();
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", "ana@correo.es")
                .putString("preferences.nowrun.id_participante", "5").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        // Takes the first page of the home pager and binds row 1 of its events list by hand to get
        // a view whose train button can be clicked.
        ViewGroup page = (ViewGroup) ((ViewPager) home.findViewById(R.id.container)).getChildAt(0);
        android.support.v7.widget.RecyclerView events = page.findViewById(R.id.listViewEventos);
        android.support.v7.widget.RecyclerView.Adapter adapter = events.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(events, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        row.itemView.findViewById(R.id.imageViewEntrenar).performClick();
        positive();

        EntrenoActivityTest.trainer();
        // The training screen is built from the intent the home screen started, and the event's
        // track must appear as a 130-point line.
        EntrenoActivity training = Robolectric.buildActivity(EntrenoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(lines(training).stream().anyMatch(line -> line.getPoints().size() == 130));

        File gpx = File.createTempFile("ruta", ".gpx");
        Files.writeString(gpx.toPath(), "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk><name>Ruta</name><trkseg>"
                + "<trkpt lat=\"40.1\" lon=\"-3.1\"><ele>600</ele></trkpt><trkpt lat=\"40.2\" lon=\"-3.2\"><ele>610</ele></trkpt>"
                + "<trkpt lat=\"40.3\" lon=\"-3.3\"><ele>620</ele></trkpt></trkseg></trk></gpx>");
        shadowOf(training).clickMenuItem(R.id.action_load_gpx);
        // Answers the request the load item started with the temporary file's URI; its three trkpt
        // elements become a three-point line.
        shadowOf(training).receiveResult(shadowOf(training).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        assertTrue(lines(training).stream().anyMatch(line -> line.getPoints().size() == 3));

        shadowOf(training).clickMenuItem(R.id.action_borrar_gpx);
        shadowOf(training).clickMenuItem(69);
        // After clearing the GPX and then item 69, no line of three or more points is left, so
        // neither the event track nor the file's route remains.
        assertTrue(lines(training).stream().allMatch(line -> line.getPoints().size() < 3));
    }

    @Test
    public void aLoadedTrackWhoseRouteIsGoneIsStillCleared() throws Exception {
        TestBackend.with(EntrenoActivityTest.DATA);
        EntrenoActivityTest.trainer();
        // Id 99 is stored as the loaded track before the screen opens; item 69 must still reset it
        // to -1.
        PreferencesManager.getInstance(app()).editor.putInt("preferences.nowrun.entreno.id_circuito_cargado_entreno", 99).commit();
        EntrenoActivity training = Robolectric.buildActivity(EntrenoActivity.class).setup().get();

        shadowOf(training).clickMenuItem(69);
        assertEquals(-1, PreferencesManager.getPreferences(app()).getInt("preferences.nowrun.entreno.id_circuito_cargado_entreno", 0));
    }

    @Test
    public void aFileThatIsNotGpxIsReported() throws Exception {
        TestBackend.with(EntrenoActivityTest.DATA);
        EntrenoActivityTest.trainer();
        EntrenoActivity training = Robolectric.buildActivity(EntrenoActivity.class).setup().get();
        File notGpx = File.createTempFile("ruta", ".gpx");
        Files.writeString(notGpx.toPath(), "no soy un gpx");

        shadowOf(training).clickMenuItem(R.id.action_load_gpx);
        shadowOf(training).receiveResult(shadowOf(training).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notGpx)));
        // Text that is not GPX ends in a toast with the load-file string instead of an exception.
        assertEquals(app().getString(R.string.entreno_cargar_fichero), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedTrainingsAreBackedUpToDriveAndComeBack() throws Exception {
        Backend backend = recordTraining();
        // The account is typed in the dialog; the server answers the folder that it keeps for it.
        Robolectric.buildActivity(EntrenoActivity.class).setup();
        Views.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class).setText("ana@correo.es");
        positive();
        // The backup is done when no training is left unsaved; idleUntil polls for that.
        assertTrue(TestBackend.idleUntil(() -> Training.getUnsaved(app()).isEmpty()));
        JsonObject ana = backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject();
        assertEquals(ana.get("drive_folder").getAsString(), PreferencesManager.getPreferences(app()).getString("preferences.nowrun.drive_folder", null));
        String note = Training.getAll(app()).get(0).note;

        // Deleting every local training and clearing the downloaded flag sets up a fresh download
        // on the next opening of the training screen.
        Training.getDao(app(), NowRunDbHelper.class).delete(Training.getAll(app()));
        PreferencesManager.getInstance(app()).editor.putBoolean("preferences.nowrun.drive_entrenos_descargados", false).commit();
        Robolectric.buildActivity(EntrenoActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Training.getAll(app()).size());
        // The restored training keeps the note it had when it was backed up.
        assertEquals(note, Training.getAll(app()).get(0).note);
        assertTrue(PreferencesManager.getPreferences(app()).getBoolean("preferences.nowrun.drive_entrenos_descargados", false));
    }

    @Test
    public void theHistoryOpensATrainingThatIsRenamedExportedAndDeleted() throws Exception {
        recordTraining();
        Training recorded = Training.getAll(app()).get(0);
        recorded.startTime = new java.util.GregorianCalendar(2026, 5, 1, 20, 16).getTimeInMillis();
        // 3605000 ms is one hour and five seconds; the update builder has no where clause, so it
        // writes both time columns on every training row, here the only one.
        recorded.endTime = recorded.startTime + 3605000;
        Training.getDao(app(), NowRunDbHelper.class).update(recorded);
        Training.getDao(app(), NowRunDbHelper.class).updateBuilder().updateColumnValue("totalTime", 3605000L).updateColumnValue("movingTime", 3605000L).update();
        // Another training runs now.
        com.galronor.now.nowrun.utilities.TrainingUtils.clearTraining(app());
        PreferencesManager.getInstance(app()).editor.putBoolean("preferences.nowrun.entreno.en_curso", true).commit();
        EntrenoHistorialActivity history = Robolectric.buildActivity(EntrenoHistorialActivity.class).setup().get();
        history.onItemClick(null, null, 0, 0);
        EntrenoHistorialItemActivity item = Robolectric.buildActivity(EntrenoHistorialItemActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        ViewPager tabs = item.findViewById(R.id.container);
        assertEquals(4, tabs.getAdapter().getCount());
        // An hour and five seconds keeps its hour, and moving time is the one stored for it.
        assertEquals("01:00:05", ((android.widget.TextView) item.findViewById(R.id.textViewValorDuracion)).getText().toString());
        assertEquals("01:00:05", ((android.widget.TextView) item.findViewById(R.id.textViewValorDuracionMov)).getText().toString());
        tabs.setCurrentItem(2);
        android.widget.ListView laps = ((ViewGroup) tabs.getChildAt(2)).findViewById(R.id.listView);
        android.view.View lap = laps.getAdapter().getView(0, null, laps);
        // Width is fixed at 480 pixels; a height spec of 0 is UNSPECIFIED, so the row reports the
        // height its content needs, which must be positive.
        lap.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), 0);
        assertTrue(lap.getMeasuredHeight() > 0);

        shadowOf(item).clickMenuItem(R.id.action_name);
        Views.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class).setText("Tirada larga");
        positive();
        // The typed name is stored in the training's location field.
        assertEquals("Tirada larga", Training.getAll(app()).get(0).location);

        shadowOf(item).clickMenuItem(R.id.action_export);
        Intent chooser = shadowOf(item).getNextStartedActivity();
        // The export starts a chooser whose inner intent carries the file as EXTRA_STREAM; its
        // path is read back directly.
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        String exported = Files.readString(new File(file.getPath()).toPath());
        // Splitting on <trkpt and subtracting one counts the track points in the file: four.
        assertEquals(4, exported.split("<trkpt").length - 1);
        assertTrue(exported.contains("<name>Tirada larga</name>"));
        // GregorianCalendar months count from zero, so the month passed as 5 appears as the sixth
        // in the exported time.
        assertTrue(exported.contains("<time>2026-06-01T20:16:00Z</time>"));

        shadowOf(item).clickMenuItem(R.id.action_delete);
        // Deletion asks for confirmation; once it is accepted the item screen finishes and no
        // training remains.
        positive();
        assertTrue(item.isFinishing());
        assertTrue(Training.getAll(app()).isEmpty());
    }

    @Test
    public void lapsSplitByDistanceWithAShorterLastLap() throws Exception {
        recordTraining();
        List<Track> track = Track.getTrackTrack(app(), TrainingUtils.getTrainingNumber(app()));
        // Laps of 1500 m over points at about 0, 1, 2 and 3 km: the first lap closes at the first
        // point past 1.5 km, the 2.0 km one, and the second is the shorter remainder ending at 3.0
        // km.
        List<PaceEntry> laps = Track.getLapsos(track, app(), Constants.MeasureType.DISTANCIA, 1500, TrainingUtils.getTrainingNumber(app()), true);
        assertEquals(2, laps.size());
        // Any decimal comma the locale puts in the label is turned into a dot before comparing.
        assertEquals("2.0 km", laps.get(0).label.replace(',', '.'));
        assertEquals("3.0 km", laps.get(1).label.replace(',', '.'));
    }
}
