/*
 * Keeps the points of interest of each modality in the pois table through ORMLite. addPois
 * replaces a modality's whole set by deleting its rows and then inserting each given point, and
 * getPoisModalidad reads them back by modality. Errors are printed rather than thrown; the read
 * returns null when one occurs.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "pois")
public class Poi {

    public static final String ID_MODALIDAD = "idModalidad";

    /**
     * With generatedId, the database assigns the id on create, so ids carried by incoming objects
     * are not used as keys.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @SerializedName("id_modalidad")
    @DatabaseField(columnName = ID_MODALIDAD)
    private int idModalidad;
    @DatabaseField
    private String nombre;
    @DatabaseField
    private String tipo;
    @DatabaseField
    private String descripcion;
    @DatabaseField
    private double latitud;
    @DatabaseField
    private double longitud;

    /**
     * Deletion is by the idModalidad argument, not by each point's own idModalidad. The delete and
     * the inserts are not grouped, so a failure partway through leaves the old rows already gone
     * and only the earlier new points stored. A null list fails after the delete has already run.
     */
    public static void addPois(Context context, final ArrayList<Poi> pois, int idModalidad) {
        try {
            final Dao<Poi, Integer> daoPois = getDao(context, NowRunDbHelper.class);

            DeleteBuilder<Poi, Integer> deleteQuery = daoPois.deleteBuilder();
            deleteQuery.where().eq(Poi.ID_MODALIDAD, idModalidad);
            deleteQuery.delete();
            for (Poi poi : pois) {
                daoPois.create(poi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dao<Poi, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(Poi.class);
    }

    public static List<Poi> getPoisModalidad(Context context, int idModalidad) {
        try {
            Dao<Poi, Integer> daoPois = getDao(context, NowRunDbHelper.class);
            // queryForEq returns an empty list when the modality has no points; null comes only
            // from a caught exception.
            return daoPois.queryForEq(Poi.ID_MODALIDAD, idModalidad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getIdModalidad() {
        return idModalidad;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public LatLng latLng() {
        return new LatLng(latitud, longitud);
    }

}
