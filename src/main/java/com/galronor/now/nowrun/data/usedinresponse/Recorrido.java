/*
 * Stores a circuit's route in the recorridos table, one latitude/longitude point per row tagged
 * with its circuit id. It reads and writes those rows through ORMLite DAOs taken from
 * NowRunDbHelper. addRecorrido replaces a circuit's points, and getRecorridoCircuito returns them
 * as map coordinates ordered by id. getEstado turns a position index into a distance along the
 * route plus a percentage. Gson maps the JSON keys lat, lon and id_circuito, and those three data
 * methods print and swallow database errors.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.data.RaceStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "recorridos")
public class Recorrido {
    private static final String ID = "id";
    private static final String ID_CIRCUITO = "idCircuito";

    @SerializedName("lat")
    @DatabaseField
    private double latitud;

    @SerializedName("lon")
    @DatabaseField
    private double longitud;

    @SerializedName("id_circuito")
    @DatabaseField(columnName = ID_CIRCUITO)
    private int idCircuito;

    @DatabaseField(columnName = ID)
    private int id;

    public Recorrido() {
    }

    /**
     * Replaces all stored points of circuit idCircuito inside one ORMLite batch: it deletes by the
     * argument, then inserts each point. The delete uses the argument, but each insert stores the
     * point's own idCircuito field, so points must already carry that id to be replaced later. An
     * empty list just clears the circuit, and failures are printed, not reported.
     */
    public static void addRecorrido(Context context, final ArrayList<Recorrido> recorrido, final int idCircuito) {
        try {
            final Dao<Recorrido, Integer> daoRecorrido = getDao(context, NowRunDbHelper.class);
            daoRecorrido.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    DeleteBuilder<Recorrido, Integer> deleteBuilder = daoRecorrido.deleteBuilder();
                    deleteBuilder.where().eq(ID_CIRCUITO, idCircuito);
                    deleteBuilder.delete();

                    for (Recorrido punto : recorrido) {
                        daoRecorrido.create(punto);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the DAO from the helper that OpenHelperManager shares among callers; every caller here
     * passes NowRunDbHelper as cls.
     */
    public static Dao<Recorrido, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> cls) throws SQLException {
        return OpenHelperManager.getHelper(context, cls).getDao(Recorrido.class);
    }

    /**
     * Returns null when the circuit has no stored points, when either id is 0, or when the query
     * throws.
     */
    public static RaceStatus getEstado(Context context, int idUltimaPosicion, int idCircuito) {
        RaceStatus raceStatus = null;

        try {
            Dao<Recorrido, Integer> daoRecorrido = getDao(context, NowRunDbHelper.class);

            List<Recorrido> recorrido = daoRecorrido.queryBuilder().where().eq(ID_CIRCUITO, idCircuito).query();
            if (recorrido != null && recorrido.size() != 0 && idUltimaPosicion != 0 && idCircuito != 0) {
                float[] results = new float[3];

                float distTotal = 0;
                // Integer share of points passed: 50 of 200 points gives 25. An index beyond the
                // list end gives more than 100, so 250 of 200 gives 125.
                int porcentaje = (idUltimaPosicion * 100) / recorrido.size();

                // Clamped so get(i + 1) stays inside the list. With 10 points and index 3, the
                // loop sums segments 0–1, 1–2 and 2–3; with index 15 it sums all 9 segments.
                int max = (idUltimaPosicion >= recorrido.size() ? recorrido.size() - 1 : idUltimaPosicion);
                for (int i = 0; i < max; i++) {
                    Recorrido desde = recorrido.get(i);
                    Recorrido hasta = recorrido.get(i + 1);

                    // distanceBetween writes the distance in metres to results[0], and the other
                    // two slots receive bearings, which is why the array holds three entries.
                    Location.distanceBetween(desde.getLatitud(), desde.getLongitud(), hasta.getLatitud(), hasta.getLongitud(), results);
                    distTotal = distTotal + results[0];
                }

                raceStatus = new RaceStatus(distTotal, porcentaje);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return raceStatus;
    }

    /**
     * Points come back sorted by id, ascending. An unknown circuit gives an empty list; null is
     * returned only if the DAO or the query throws.
     */
    public static List<LatLng> getRecorridoCircuito(Context context, int idCircuito) {
        List<LatLng> latLngs = null;

        try  {
            Dao<Recorrido, Integer> daoRecorrido = getDao(context, NowRunDbHelper.class);

            List<Recorrido> recorridos = daoRecorrido.queryBuilder().orderBy(ID, true).where().eq(ID_CIRCUITO, idCircuito).query();
            latLngs = new ArrayList<>();

            for (Recorrido recorrido : recorridos) {
                latLngs.add(recorrido.getLatLng());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return latLngs;
    }

    public int getIdCircuito() {
        return idCircuito;
    }

    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setIdCircuito(int idCircuito) {
        this.idCircuito = idCircuito;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
}
