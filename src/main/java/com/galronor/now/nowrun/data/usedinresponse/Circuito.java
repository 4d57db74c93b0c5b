/*
 * Stores circuits in the circuitos table through ORMLite, with the corner fields filled from JSON
 * by Gson, and answers map and event queries about them. Each static helper gets the DAO from the
 * NowRunDbHelper helper, and event lookups take circuit ids from Modalidad.getIdsCircuitos.
 * getEnfoqueCircuito and getEnfoqueMe share includeCircuitos, which adds padded corners to a
 * LatLngBounds builder. getCircuitoMasGrande ranks the event's circuits by the size of their
 * Recorrido point lists.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "circuitos")
public class Circuito {
    /**
     * The id is assigned from outside rather than generated, so createOrUpdate in addCircuito
     * matches existing rows on it.
     */
    @DatabaseField(id = true, unique = true)
    private int id;

    @DatabaseField
    private String nombre;

    @DatabaseField
    @SerializedName("latitud_limite_inferior")
    private Double latitudLimiteInferior;

    @DatabaseField
    @SerializedName("longitud_limite_inferior")
    private Double longitudLimiteInferior;

    @DatabaseField
    @SerializedName("latitud_limite_superior")
    private Double latitudLimiteSuperior;

    @DatabaseField
    @SerializedName("longitud_limite_superior")
    private Double longitudLimiteSuperior;

    /**
     * Stored as an int: isInvisible treats only 1 as true, and setInvisible writes 1 or 0.
     */
    @DatabaseField
    private int invisible;

    /**
     * Inserts the row, or overwrites the one with the same id. A database error is only printed,
     * so callers cannot tell that the write failed.
     */
    public static void addCircuito(Context context, Circuito circuito) {
        try {
            Dao<Circuito, Integer> dao = Circuito.getDao(context, NowRunDbHelper.class);
            dao.createOrUpdate(circuito);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the event's circuit whose Recorrido list is longest, and on ties the earliest one.
     * When every list is empty or every entry is null, the first entry is returned, which may
     * itself be null. Returns null when the event has no circuits or the lookup failed.
     */
    public static Circuito getCircuitoMasGrande(Context context, int idEvento) {
        List<Circuito> circuitos = getCircuitosEvento(context, idEvento);
        int masGrande = 0;
        int maxRecorridosSize = 0;

        if (circuitos == null || circuitos.size() == 0) {
            return null;
        }

        for (int i = 0; i < circuitos.size(); i++) {
            Circuito circuito = circuitos.get(i);

            if (circuito == null) {
                continue;
            }

            List<LatLng> recorridos = Recorrido.getRecorridoCircuito(context, circuito.getId());
            // The comparison is strict, so with list sizes 3, 5, 5 the chosen index stays 1.
            if (recorridos.size() > maxRecorridosSize) {
                maxRecorridosSize = recorridos.size();
                masGrande = i;
            }
        }

        return circuitos.get(masGrande);
    }

    /**
     * Keeps the order of the event's circuit ids. An id with no stored row adds a null entry, and a
     * database error returns null instead of a list.
     */
    public static List<Circuito> getCircuitosEvento(Context context, int idEvento) {
        try {
            Dao<Circuito, Integer> circuitoDao = Circuito.getDao(context, NowRunDbHelper.class);
            int[] circuitosIds = Modalidad.getIdsCircuitos(context, idEvento);

            List<Circuito> circuitos = new ArrayList<>();

            for (int idCircuito : circuitosIds) {
                Circuito circuito = circuitoDao.queryForId(idCircuito);
                circuitos.add(circuito);
            }
            return circuitos;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each call asks OpenHelperManager for the helper of the given class and takes the Circuito
     * DAO from it. The other methods here always pass NowRunDbHelper.
     */
    public static Dao<Circuito, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(Circuito.class);
    }

    /**
     * Adds the corners of the circuit, or with -1 of every circuit of the event, skipping the
     * event's circuits that are not stored. A missing single circuit throws.
     */
    private static void includeCircuitos(Context context, LatLngBounds.Builder builder, int idCircuito, int idEvento, double tamano) throws SQLException {
        Dao<Circuito, Integer> daoCircuito = Circuito.getDao(context, NowRunDbHelper.class);

        // -1 selects every circuit of the event; any other value ignores idEvento.
        if ( idCircuito == -1 ) {
            int[] circuitosIds = Modalidad.getIdsCircuitos(context, idEvento);

            for (int idCircuitoFor : circuitosIds) {
                Circuito circuito = daoCircuito.queryForId(idCircuitoFor);
                if ( circuito != null ) {
                    builder.include(circuito.latLngInferior(tamano));
                    builder.include(circuito.latLngSuperior(tamano));
                }
            }
        } else {
            Circuito circuito = daoCircuito.queryForId(idCircuito);
            // queryForId gives null for a missing row, so this line throws a NullPointerException,
            // which both callers catch as Exception.
            builder.include(circuito.latLngInferior(tamano));
            builder.include(circuito.latLngSuperior(tamano));
        }
    }

    /**
     * Bounds for one circuit, or with idCircuito -1 for all the event's stored circuits, padded by
     * tamano degrees. Returns null on any exception, including when nothing was included, since
     * LatLngBounds.Builder.build throws on an empty builder.
     */
    public static LatLngBounds getEnfoqueCircuito(Context context, int idCircuito, int idEvento, double tamano) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        try {
            includeCircuitos(context, builder, idCircuito, idEvento, tamano);
            
            return builder.build();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives the same bounds as getEnfoqueCircuito, widened to contain the current position, so the
     * builder is never empty here. It still returns null if a circuit lookup fails.
     */
    public static LatLngBounds getEnfoqueMe(Context context, int idCircuito, int idEvento, double tamano, double latActual, double lngActual) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        try {
            includeCircuitos(context, builder, idCircuito, idEvento, tamano);

            builder.include(new LatLng(latActual, lngActual));

            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A missing row and a database error both read as visible (false).
     */
    public static boolean isInvisible(Context context, int idCircuito) {
        try {
            Dao<Circuito, Integer> daoCircuito = Circuito.getDao(context, NowRunDbHelper.class);
            Circuito circuito = daoCircuito.queryForId(idCircuito);
            if ( circuito == null ) {
                return false;
            }
            return circuito.isInvisible();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getId() {
        return id;
    }

    public Double getLatitudLimiteInferior() {
        return latitudLimiteInferior;
    }

    public Double getLatitudLimiteSuperior() {
        return latitudLimiteSuperior;
    }

    public Double getLongitudLimiteInferior() {
        return longitudLimiteInferior;
    }

    public Double getLongitudLimiteSuperior() {
        return longitudLimiteSuperior;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isInvisible() {
        return invisible == 1;
    }

    /**
     * Lower-left corner moved outward by tamano on both axes; for example, latitude 40.0 with
     * tamano 0.01 gives 39.99. The Double fields are unboxed, so a null limit throws a
     * NullPointerException.
     */
    public LatLng latLngInferior(double tamano) {
        return new LatLng(latitudLimiteInferior - tamano, longitudLimiteInferior - tamano);
    }

    public LatLng latLngSuperior(double tamano) {
        // Upper-right corner moved outward by tamano plus a fixed extra 0.012 in latitude and
        // 0.002 in longitude; for example, latitude 40.1 with tamano 0.01 gives 40.122.
        return new LatLng(latitudLimiteSuperior + tamano + 0.012, longitudLimiteSuperior + tamano + 0.002);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible ? 1 : 0;
    }

    public void setLatitudLimiteInferior(Double latitudLimiteInferior) {
        this.latitudLimiteInferior = latitudLimiteInferior;
    }

    public void setLatitudLimiteSuperior(Double latitudLimiteSuperior) {
        this.latitudLimiteSuperior = latitudLimiteSuperior;
    }

    public void setLongitudLimiteInferior(Double longitudLimiteInferior) {
        this.longitudLimiteInferior = longitudLimiteInferior;
    }

    public void setLongitudLimiteSuperior(Double longitudLimiteSuperior) {
        this.longitudLimiteSuperior = longitudLimiteSuperior;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
