/*
 * Stores a training route as latitude/longitude rows in the track_entreno table through OrmLite.
 * Static helpers add one point, add a batch, clear the table and read every point back as map
 * LatLng values. Each helper gets its Dao from NowRunDbHelper through getDao, and SQL errors are
 * printed and swallowed rather than passed to the caller. The same fields are Gson-mapped from the
 * short keys "la" and "lo", so points from the server can be stored directly.
 */
package com.galronor.now.nowrun.data.response;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.galronor.now.nowrun.dao.NowRunDbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * No id or ordering column is declared, so a row holds only the two coordinates and the read order
 * is left to the database.
 */
@DatabaseTable(tableName = "track_entreno")
public class ResponseTrackEntreno {
    @SerializedName("la")
    @DatabaseField
    private double latitud;

    @SerializedName("lo")
    @DatabaseField
    private double longitud;

    /**
     * OrmLite needs this no-argument constructor to build rows before filling their fields.
     */
    public ResponseTrackEntreno() {
    }

    public ResponseTrackEntreno(double latitud, double longitud) {
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public static void addTrackEntreno(Context context, final double latitud, final double longitud) {
        try {
            Dao<ResponseTrackEntreno, Integer> dao = getDao(context, NowRunDbHelper.class);
            dao.create(new ResponseTrackEntreno(latitud, longitud));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the whole list in one transaction, so a failure on any row rolls back the rows
     * already inserted from this list; the exception is then only printed.
     */
    public static void addTrackEntreno(Context context, final List<ResponseTrackEntreno> list) {
        try {
            final Dao<ResponseTrackEntreno, Integer> daoRecorrido = getDao(context, NowRunDbHelper.class);
            TransactionManager.callInTransaction(daoRecorrido.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException {
                            for (int i = 0; i < list.size(); i++) {
                                daoRecorrido.create(list.get(i));
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the table inside a transaction, removing every stored point.
     */
    public static void borrarTrackEntreno(Context context) {
        try {
            final Dao<ResponseTrackEntreno, Integer> daoRecorrido = getDao(context, NowRunDbHelper.class);
            TransactionManager.callInTransaction(daoRecorrido.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException {
                            TableUtils.clearTable(daoRecorrido.getConnectionSource(), ResponseTrackEntreno.class);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the helper of the given class through OpenHelperManager and asks it for this
     * entity's Dao, typed with an Integer id.
     */
    public static Dao<ResponseTrackEntreno, Integer> getDao(Context context,
                                                            Class<? extends OrmLiteSqliteOpenHelper> cls)
            throws SQLException {
        return OpenHelperManager.getHelper(context, cls).getDao(ResponseTrackEntreno.class);
    }

    /**
     * Turns each stored row into a LatLng. It returns an empty list when the table is empty and
     * null when the query fails, so callers must handle both.
     */
    public static ArrayList<LatLng> getTrackEntreno(Context context) {
        try {
            Dao<ResponseTrackEntreno, Integer> dao = getDao(context, NowRunDbHelper.class);
            List<ResponseTrackEntreno> list = dao.queryForAll();
            ArrayList<LatLng> arrayList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ResponseTrackEntreno responseTrackEntreno = list.get(i);
                arrayList.add(new LatLng(responseTrackEntreno.getLatitud(), responseTrackEntreno.getLongitud()));
            }
            return arrayList;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public LatLng latLng() {
        return new LatLng(this.latitud, this.longitud);
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
}
