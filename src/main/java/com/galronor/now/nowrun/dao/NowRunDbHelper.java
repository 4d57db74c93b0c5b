/*
 * Opens the app's ORMLite-backed SQLite database at schema version 37 and builds or migrates its
 * tables. onCreate creates a core set of tables, then replays every migration from version 1.
 * onUpgrade acts only on exact one-step version pairs from 28 to 37. Any other pair is walked one
 * version at a time by recursion, so a migration always runs on to 37. Migrations drop and
 * recreate tables instead of altering them, which discards their stored rows. Some migrations also
 * reset flags in the shared preferences from PreferencesManager, using the Context kept by the
 * constructor.
 */
package com.galronor.now.nowrun.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galronor.now.nowrun.data.BannerImage;
import com.galronor.now.nowrun.data.BannerSplashImage;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.TrackEvent;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.TrainingStats;
import com.galronor.now.nowrun.data.response.ResponseTrackEntreno;
import com.galronor.now.nowrun.data.response.ResponseUrlImagesBannerMapa;
import com.galronor.now.nowrun.data.usedinresponse.Circuito;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.data.usedinresponse.Poi;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;

import java.sql.SQLException;

public class NowRunDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Eight tables created directly when the database file is first made. Every class here is also
     * in ALL_TABLES, so onCreate's replay drops and rebuilds them again at steps 28→29 and 32→33.
     */
    private static final Class<?>[] CORE_TABLES = {
            BannerImage.class,
            Participante.class,
            Evento.class,
            Circuito.class,
            Recorrido.class,
            MensajeSos.class,
            Modalidad.class,
            ResponseUrlImagesBannerMapa.class
    };

    /**
     * Sixteen tables that the full-wipe steps, 28→29 and 32→33, drop and recreate in this order.
     * On a fresh install, an entity class listed neither here nor in CORE_TABLES never gets a
     * table.
     */
    private static final Class<?>[] ALL_TABLES = {
            Training.class,
            TrainingStats.class,
            LogEntry.class,
            Track.class,
            TrackEvent.class,
            BannerImage.class,
            BannerSplashImage.class,
            Circuito.class,
            Evento.class,
            MensajeSos.class,
            Modalidad.class,
            Participante.class,
            Poi.class,
            Recorrido.class,
            ResponseUrlImagesBannerMapa.class,
            ResponseTrackEntreno.class
    };

    /**
     * Kept only so the upgrade steps can reach PreferencesManager.
     */
    private Context context;

    public NowRunDbHelper(Context context) {
        // Sets the database file name and schema version 37. The same 37 is hard-coded in
        // onCreate's replay and in the caps at the end of onUpgrade. Raising the version means
        // changing all of them and adding a matching exact-pair branch.
        super(context, "nowrun.db", null, 37);
        this.context = context;
    }

    /**
     * Runs when the database file does not exist yet. A SQLException here is rethrown unchecked,
     * so creation fails outright, unlike the upgrade steps, which only print their errors.
     */
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> newTable : CORE_TABLES) {
                TableUtils.createTable(connectionSource, newTable);
            }

            // Calls the three-argument overload from the SQLiteOpenHelper base, which ORMLite
            // forwards to the four-argument onUpgrade below with its connection source. Starting
            // at version 1, it steps through every migration, so a fresh install ends with the
            // current schema.
            onUpgrade(database, 1, 37);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Each branch fires only when called with exactly one version step. A wider call such as (30,
     * 33) matches no branch and falls through to the stepping code at the end, which breaks it
     * into single steps.
     */
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A difference of zero ends the recursion; after step (36, 37) the chain reaches (37, 37)
        // and stops here.
        int diff = newVersion - oldVersion;

        if (diff == 0) return;

        // Full wipe: commit() writes the first_load flag as false synchronously before any table
        // is touched. Then every table in ALL_TABLES is dropped and recreated, losing all stored
        // rows.
        if (oldVersion == 28 && newVersion == 29) {
            PreferencesManager.getInstance(context).getEditor().putBoolean("preferences.nowrun.first_load", false).commit();

            // Drop and create are wrapped separately and only print their errors, so one failing
            // table neither stops the rest nor aborts the upgrade. dropTable also gets
            // ignoreErrors set to true.
            for (Class<?> table : ALL_TABLES) {
                try {
                    TableUtils.dropTable(connectionSource, table, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    TableUtils.createTable(connectionSource, table);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (oldVersion == 29 && newVersion == 30) {
            // Steps 29→30 and 30→31 do the same work: they reset
            // preferences.nowrun.drive_entrenos_descargados to false and rebuild only the Training
            // and Track tables.
            PreferencesManager.getInstance(context).getEditor().putBoolean("preferences.nowrun.drive_entrenos_descargados", false).commit();

            try {
                TableUtils.dropTable(connectionSource, Training.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Training.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.dropTable(connectionSource, Track.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Track.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (oldVersion == 30 && newVersion == 31) {
            // Identical to step 29→30, so a device passing both steps rebuilds Training and Track
            // twice.
            PreferencesManager.getInstance(context).getEditor().putBoolean("preferences.nowrun.drive_entrenos_descargados", false).commit();

            try {
                TableUtils.dropTable(connectionSource, Training.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Training.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.dropTable(connectionSource, Track.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Track.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }else if (oldVersion == 31 && newVersion == 32) {
            // Step 31→32 rebuilds only TrackEvent and touches no preferences.
            try {
                TableUtils.dropTable(connectionSource, TrackEvent.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, TrackEvent.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (oldVersion == 32 && newVersion == 33) {
            // Step 32→33 resets both flags, each through the same shared Editor, then repeats the
            // full wipe of step 28→29.
            PreferencesManager.getInstance(context).getEditor().putBoolean("preferences.nowrun.drive_entrenos_descargados", false).commit();
            PreferencesManager.getInstance(context).getEditor().putBoolean("preferences.nowrun.first_load", false).commit();

            for (Class<?> table : ALL_TABLES) {
                try {
                    TableUtils.dropTable(connectionSource, table, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    TableUtils.createTable(connectionSource, table);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (oldVersion == 33 && newVersion == 34) {
            // Steps 33→34 and 34→35 each rebuild the Evento table alone.
            try {
                TableUtils.dropTable(connectionSource, Evento.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Evento.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }else if (oldVersion == 34 && newVersion == 35) {
            try {
                TableUtils.dropTable(connectionSource, Evento.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Evento.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (oldVersion == 35 && newVersion == 36) {
            // Step 35→36 rebuilds only Poi.
            try {
                TableUtils.dropTable(connectionSource, Poi.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Poi.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (oldVersion == 36 && newVersion == 37) {
            // Last step, 36→37, rebuilds only Participante. After it, the stepping code leads to
            // (37, 37), which returns.
            try {
                TableUtils.dropTable(connectionSource, Participante.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTable(connectionSource, Participante.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Step through the versions one at a time, capped at the current version
        if (diff != 1) {
            // Multi-step call: recurse on only the first step, (old, old + 1). That call chains
            // onward by itself, so for example (1, 37) runs (1, 2), then (2, 3), and so on to (36,
            // 37) and then (37, 37).
            int nextOldVersion = oldVersion + 1;
            // With the cap, any call whose oldVersion is 37 or higher becomes (37, 37) and returns
            // at once.
            if (nextOldVersion >= 37) {
                nextOldVersion = 37;
            }

            onUpgrade(database, oldVersion, nextOldVersion);
        } else {
            // A single step has just run, so both ends move up by one: (28, 29) continues with
            // (29, 30). Capping both at 37 turns the step after (36, 37) into (37, 37), which ends
            // the chain whatever newVersion was first requested.
            int nextOldVersion = oldVersion + 1;
            if (nextOldVersion >= 37) {
                nextOldVersion = 37;
            }

            int nextNewVersion = newVersion + 1;
            if (nextNewVersion >= 37) {
                nextNewVersion = 37;
            }

            onUpgrade(database, nextOldVersion, nextNewVersion);
        }
    }
}
