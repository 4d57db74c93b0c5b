/*
 * Shows one saved workout whose id comes from the launching intent, loading the training, its
 * summary and its track points from the database in onCreate. A tabbed ViewPager shows map, stats
 * and chart fragments, plus a laps tab only when updateTime is 60 or less. The action bar menu
 * renames the workout, deletes it, or exports its points as a GPX file shared through a send
 * intent. When a Drive account is configured, a Google API client built in onCreate trashes and
 * re-uploads the workout's Drive copy, whose id is kept in its note field. The public fields hold
 * the loaded data, and onResume refreshes the distance unit flag.
 */
package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.TrackSummary;
import com.galronor.now.nowrun.tracking.BaseFragment;
import com.galronor.now.nowrun.entreno.fragments.ChartsFragment;
import com.galronor.now.nowrun.entreno.fragments.HistorialMapFragment;
import com.galronor.now.nowrun.entreno.fragments.LapsFragment;
import com.galronor.now.nowrun.entreno.fragments.StatsFragment;
import com.galronor.now.nowrun.utilities.DriveHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class EntrenoHistorialItemActivity extends ProgressDialogActivity
        implements OnConnectionFailedListener {

    Toolbar toolbar;
    public SharedPreferences preferences;
    private ShortWorkoutPagerAdapter shortAdapter;
    private LongWorkoutPagerAdapter longAdapter;
    private ViewPager viewPager;

    public TrackSummary summary;
    public Training workout;

    /**
     * Fragment instances for the four-tab layout, created once with the activity; the adapter
     * hands back these same objects, so their order must match the tab icons set in onCreate.
     */
    private BaseFragment[] shortTabs = new BaseFragment[]{
            HistorialMapFragment.newInstance(),
            StatsFragment.newInstance(),
            LapsFragment.newInstance(),
            ChartsFragment.newInstance()
    };

    /**
     * Three-tab layout without laps. Both arrays are built for every workout even though only one
     * adapter is used.
     */
    private BaseFragment[] longTabs = new BaseFragment[]{
            HistorialMapFragment.newInstance(),
            StatsFragment.newInstance(),
            ChartsFragment.newInstance()
    };

    public int workoutId = 0;
    /**
     * Refreshed in onResume from the key_unidades preference; true only when the stored value is
     * exactly "km".
     */
    public boolean useKilometers = true;
    public List<Track> tracks;
    GoogleApiClient googleApiClient;

    /* Los fallos de conexion con Google se ignoran */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entreno_item);

        Bundle extras = getIntent().getExtras();
        // A missing extra leaves workoutId at 0, so a missing id and an explicit 0 are handled the
        // same way.
        if (extras != null) workoutId = extras.getInt("id.entreno");
        if (workoutId == 0) finish();

        this.workout = Training.getById(this, workoutId);
        this.summary = Training.loadSummary(this, workoutId);
        this.tracks = Track.getTrackTrack(this, workoutId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Chooses the layout: updateTime 61 gets the three-tab adapter, while 60 or less gets the
        // four-tab one with laps.
        if (workout.updateTime > 60L) {
            longAdapter = new LongWorkoutPagerAdapter(getSupportFragmentManager());
        } else {
            shortAdapter = new ShortWorkoutPagerAdapter(getSupportFragmentManager());
        }

        viewPager = (ViewPager) findViewById(R.id.container);
        // Repeats the same test so the pager gets whichever adapter was actually created; the
        // other field stays null.
        viewPager.setAdapter(workout.updateTime > 60L ? longAdapter : shortAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Icons are set by index after setupWithViewPager has created the tabs. They follow the
        // array order, so changing either array means changing this block too.
        if (workout.updateTime > 60L) {
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_map);
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_estadisticas);
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_grafico);
        } else {
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_map);
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_estadisticas);
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_lapsos);
            tabLayout.getTabAt(3).setIcon(R.drawable.ic_tab_grafico);
        }

        // Must be assigned here because onResume, which runs after onCreate, reads it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar.setTitle(workout.getDateText());
        setTitle(workout.getDateText());
        toolbar.setSubtitle(workout.location);

        // The client exists only when an account was present at creation. enableAutoManage ties
        // its connection to this activity's lifecycle and sends failures to onConnectionFailed.
        // The account name defaults to an empty string when the preference is missing.
        if (DriveHelper.hasDriveAccount(this)) {
            this.googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .setAccountName((PreferencesManager.getPreferences(this).getString("preferences.nowrun.drive_account", "")))
                    .build();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_entreno, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        MaterialDialog.Builder deleteDialog;
        // Rename flow: the dialog is prefilled with the current location, and input is capped at
        // 20 characters.
        if (id == R.id.action_name) {

            deleteDialog = new MaterialDialog.Builder(this)
                    .content(R.string.entreno_nombre2)
                    .inputType(0)
                    .inputMaxLength(20)
                    .positiveText(R.string.guardar)
                    .negativeText(R.string.cancelar)
                    .input(workout.location, new MaterialDialog.InputCallback() {
                        @Override
                        public final void onInput(CharSequence charSequence) {
                            // The in-memory training is changed first so the subtitle and the DAO
                            // update both use the new name. An SQLException is only printed, and
                            // the Drive sync and toast still run.
                            workout.location = charSequence.toString();
                            toolbar.setSubtitle(workout.location);
                            try {
                                Training.getDao(EntrenoHistorialItemActivity.this, NowRunDbHelper.class).update(workout);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            /* Si hay cuenta de drive volvemos a sincornizar */
                            if (DriveHelper.hasDriveAccount(EntrenoHistorialItemActivity.this)) {
                                // The old Drive copy is located by decoding the id stored in
                                // workout.note and trashed before a fresh upload. This relies on
                                // googleApiClient, which was only built if an account existed in
                                // onCreate.
                                DriveHelper.trashFile(googleApiClient, DriveId.decodeFromString(workout.note));
                                DriveHelper.uploadToDrive(EntrenoHistorialItemActivity.this, googleApiClient, workout);
                            }

                            Toast.makeText(EntrenoHistorialItemActivity.this, R.string.nombre_entreno_cambiado, Toast.LENGTH_LONG).show();
                        }
                    })
                    .onNegative(new MaterialDialog.ButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

            deleteDialog.show();
            return true;
        }

        // Delete flow. Because cancelable(false) is set, the dialog can only be closed through Yes
        // or No.
        if (id == R.id.action_delete) {
            deleteDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(R.string.borrar_entreno)
                    .content(R.string.borrar_entreno_content)
                    .positiveText(R.string.si)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog) {
                            // The toast is shown before the delete is attempted, so it appears
                            // even when the DAO throws.
                            Toast.makeText(EntrenoHistorialItemActivity.this, R.string.entreno_borrado, Toast.LENGTH_LONG).show();
                            try {
                                Training.getDao(EntrenoHistorialItemActivity.this, NowRunDbHelper.class).delete(workout);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // The finally block dismisses the dialog and closes the activity even
                            // if the Drive trash call throws, because the screen's workout no
                            // longer exists locally.
                            try {
                                if (DriveHelper.hasDriveAccount(EntrenoHistorialItemActivity.this)) {
                                    DriveHelper.trashFile(googleApiClient, DriveId.decodeFromString(workout.note));
                                }
                            } finally {
                                dialog.dismiss();
                                finish();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.ButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

            deleteDialog.show();
            return true;
        }

        if (id == R.id.action_export) {


            // Export builds a GPX 1.1 document in memory. The metadata time is startTime formatted
            // with Training.DATE_FORMAT, and the track name is the escaped location.
            try {
                Training training = this.workout;
                StringBuilder gpxBuilder = new StringBuilder();
                gpxBuilder.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "\n<gpx creator=\"Now Run - Android - https://download.example/app\" version=\"1.1\"" +
                        " xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">" +
                        "\n  <metadata>" +
                        "\n    <link href=\"https://download.example/app\">" +
                        "\n      <text>Now Run</text>" +
                        "\n    </link>" +
                        "\n    <time>%s</time>" +
                        "\n  </metadata>" +
                        "\n  <trk>" +
                        "\n    <name>%s</name>" +
                        "\n    <trkseg>", Training.DATE_FORMAT.format(new Date(training.startTime)), escapeXml(training.location)));

                // Points are queried again from the database, not taken from the tracks field
                // loaded in onCreate.
                List<Track> tracks = Track.getTrackTrack(this, training.trainingId);

                // Altitude keeps at most one decimal, rounded up: 12.34 becomes "12.4" and 12.0
                // becomes "12".
                DecimalFormat numberFormat = new DecimalFormat("#.#");
                numberFormat.setRoundingMode(RoundingMode.CEILING);

                for (Track track : tracks) {
                    // Finished workouts add a cobertura element to each point; unfinished ones
                    // write only elevation and time. %f prints six decimals in the default locale,
                    // so replace turns a decimal comma into a dot: "40,416775" becomes
                    // "40.416775", and an altitude of "12,4" becomes "12.4".
                    String trackPoint = training.isFinished() ?
                            String.format("\n      <trkpt lat=\"%f\" lon=\"%f\">" +
                                            "\n        <ele>%s</ele>" +
                                            "\n        <time>%s</time>" +
                                            "\n        <cobertura>%s</cobertura>" +
                                            "\n      </trkpt>",
                                    track.getLatitud(),
                                    track.getLongitud(),
                                    numberFormat.format(track.getAltitude()),
                                    track.getTimeFormat(),
                                    track.isCobertura()).replace(",", ".") :
                            String.format("\n      <trkpt lat=\"%f\" lon=\"%f\">" +
                                            "\n        <ele>%s</ele>" +
                                            "\n        <time>%s</time>" +
                                            "\n      </trkpt>",
                                    track.getLatitud(),
                                    track.getLongitud(),
                                    numberFormat.format(track.getAltitude()),
                                    track.getTimeFormat()).replace(",", ".");
                    gpxBuilder.append(trackPoint);
                }

                gpxBuilder.append("\n    </trkseg>"
                        + "\n  </trk>"
                        + "\n</gpx>");

                // The file name is the workout's location plus .gpx, inside the app's external
                // cache directory, so exporting the same name twice overwrites the file.
                File cacheFile = new File(getExternalCacheDir(), training.location + ".gpx");
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    // getBytes() uses the platform default charset, while the header declares
                    // UTF-8. The finally block closes the stream even if the write fails.
                    fos.write(gpxBuilder.toString().getBytes());
                } finally {
                    fos.close();
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The URI is rebuilt from the same directory and this.workout.location, which is
                // the same object as training, so it points at the file just written.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getExternalCacheDir(), this.workout.location + ".gpx")));
                sendIntent.setType("application/gpx+xml");
                startActivity(Intent.createChooser(sendIntent, "Export"));
            } catch (IOException e) {
                // Only IOException is caught here, and it covers both creating and writing the
                // file.
                Toast.makeText(EntrenoHistorialItemActivity.this, "Error al exportar el entreno", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            return true;
        }

        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /* Escapa los caracteres reservados de XML en el texto del usuario */
    private static String escapeXml(String text) {
        // A null location stays null, and String.format then prints it as the text null.
        if (text == null) {
            return null;
        }
        // Ampersands are replaced first so the & inside the entities added afterwards is not
        // escaped again: "A&B<C" becomes "A&amp;B&lt;C".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so a unit changed in settings applies on return; a missing key
        // counts as "km".
        String preference = preferences.getString("key_unidades", "km");
        this.useKilometers = preference.equals("km");
    }

    /**
     * Serves the three-tab layout: getItem returns the stored fragment at that position, and the
     * count follows the array length.
     */
    public final class LongWorkoutPagerAdapter extends FragmentPagerAdapter {

        public LongWorkoutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            return longTabs[position];
        }

        @Override
        public final int getCount() {
            return longTabs.length;
        }
    }

    /**
     * Serves the four-tab layout with laps at position 2, returning the stored fragment instances.
     */
    public final class ShortWorkoutPagerAdapter extends FragmentPagerAdapter {

        public ShortWorkoutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            return shortTabs[position];
        }

        @Override
        public final int getCount() {
            return shortTabs.length;
        }

    }
}
