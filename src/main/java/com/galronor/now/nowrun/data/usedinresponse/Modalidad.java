/*
 * Modalidad is a row of the "modalidades" table, read through ORMLite and filled from JSON by Gson
 * through the SerializedName keys. Each static helper gets the Modalidad DAO from NowRunDbHelper
 * through getDao, runs one query and turns a SQLException into a default result (0, -1, an empty
 * array or null) after printing it. addModalidades applies a received batch, saving or deleting
 * rows in a single transaction. The instance methods comenzado and terminado parse the stored date
 * strings against the current time, enCurso combines them, and getModalidadMasCorta uses enCurso
 * to choose among the modalidades of one event.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "modalidades")
public class Modalidad {

    /**
     * Used both as the column name of idEvento and in the where clauses of the queries, so the two
     * always name the same column.
     */
    private static final String ID_EVENTO = "idEvento";

    /**
     * Both fechaInicio and fechaFin are parsed with this pattern, which uses a 24-hour clock, in
     * the device's default time zone.
     */
    public static final String PATRON_FECHA = "yyyy-MM-dd HH:mm:ss";

    /**
     * The primary key comes from the received data and is not generated, so createOrUpdate in
     * addModalidades matches existing rows on this value.
     */
    @DatabaseField(id = true, unique = true)
    private int id;

    @DatabaseField
    private String denominacion;

    @DatabaseField(columnName = ID_EVENTO)
    @SerializedName("id_evento")
    private int idEvento;

    @SerializedName("id_circuito")
    @DatabaseField
    private int idCircuito;

    /**
     * Deletion flag: isBorrado treats only the value 1 as deleted.
     */
    @DatabaseField
    private int borrado;

    /**
     * getFrecuenciaEstimasMs multiplies this by 1000, so it is kept in seconds.
     */
    @SerializedName("frecuencia_estimas")
    @DatabaseField
    private long frecuenciaEstimas;

    /**
     * getModalidadMasCorta compares this value and keeps the modalidad with the lowest one.
     */
    @SerializedName("frecuencia_loc")
    @DatabaseField
    private long frecuenciaLocalizacion;

    /**
     * Kept as text and parsed again on every call to comenzado, so a malformed value only shows up
     * there.
     */
    @SerializedName("fecha_inicio")
    @DatabaseField
    private String fechaInicio;

    @SerializedName("fecha_fin")
    @DatabaseField
    private String fechaFin;

    public static final String SEGURIDAD = "seguridad";
    @DatabaseField(columnName = SEGURIDAD)
    private int seguridad;

    @SerializedName("registrar_track")
    @DatabaseField
    private int registrarTrack;

    /**
     * Looks up the helper of the given class through OpenHelperManager and asks it for the DAO.
     * Every static method here passes NowRunDbHelper.
     */
    public static Dao<Modalidad, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> databaseHelperClass) throws SQLException {
        OrmLiteSqliteOpenHelper databaseHelper = (OrmLiteSqliteOpenHelper) OpenHelperManager.getHelper(context, databaseHelperClass);
        return databaseHelper.getDao(Modalidad.class);
    }

    /**
     * ORMLite needs a no-argument constructor to build rows when it reads query results.
     */
    public Modalidad(){}

    /**
     * The dates stay null, so comenzado returns true and terminado returns false, and such an
     * instance counts as in progress.
     */
    public Modalidad(int id, int idEvento, int idCircuito, String denominacion) {
        this.id = id;
        this.idEvento = idEvento;
        this.idCircuito = idCircuito;
        this.denominacion = denominacion;
    }

    /** Stores the given modalidades in one transaction; those marked as deleted are removed instead. */
    public static void addModalidades(final Context context, final ArrayList<Modalidad> modalidades) {
        try {
            Dao<Modalidad, Integer> dao = getDao(context, NowRunDbHelper.class);
            final ConnectionSource connectionSource = dao.getConnectionSource();
            // callInTransaction commits when call returns and rolls back if it throws. A failure
            // on any element therefore leaves the table as it was before the batch.
            TransactionManager.callInTransaction(connectionSource,
                    new Callable<Void>() {
                        public Void call() throws SQLException {
                            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);

                            for(Modalidad modalidad:modalidades) {
                                if(modalidad.isBorrado()) {
                                    // A deleted entry is looked up by id first, and an id that is
                                    // not stored is skipped without error.
                                    Modalidad modalidadAux = modalidadDao.queryForId(modalidad.getId());
                                    if(modalidadAux != null)
                                        modalidadDao.delete(modalidadAux);
                                }
                                else
                                    modalidadDao.createOrUpdate(modalidad);
                            }
                            return null;
                        }
                    });

        } catch (SQLException e) {
            // A failed batch is only printed; the caller gets no return value or exception.
            e.printStackTrace();
        }
    }

    public static int getIdCircuitoModalidad(Context context, int idModalidad) {
        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);
            // Returns 0 both when no row has this id and when the query fails.
            Modalidad modalidad = modalidadDao.queryForId(idModalidad);
            if (modalidad != null)
                return modalidad.getIdCircuito();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int getIdModalidadByIdCircuito(Context context, int idCircuito) {
        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);
            // When several modalidades share the circuit, the first row the query returns wins.
            // The method returns -1 when none matches.
            List<Modalidad> modalidades = modalidadDao.queryForEq("idCircuito", idCircuito);

            if (!modalidades.isEmpty())
                return modalidades.get(0).id;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static int[] getIdsCircuitos(Context context, int idEvento) {
        // Stays empty if the query fails, so callers never receive null.
        int[] ids = new int[0];

        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);

            List<Modalidad> modalidades = modalidadDao.queryBuilder().where().eq(ID_EVENTO, idEvento).query();
            // Position i holds the circuit of the i-th row the query returned.
            ids = new int[modalidades.size()];

            for(int i = 0; i < modalidades.size(); i++)
                ids[i] = modalidades.get(i).getIdCircuito();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ids;
    }

    public static int[] getIdsModalidades(Context context, int idEvento) {
        int[] ids = new int[0];

        Log.d("acra", "idEvento: " + idEvento);

        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);

            List<Modalidad> modalidades = modalidadDao.queryBuilder().where().eq(ID_EVENTO, idEvento).query();

            if(modalidades != null)
                Log.d("acra", "size modalidades: " + modalidades.size());

            // Sized to the result list, so an event with no modalidades yields an empty array.
            ids = new int[modalidades.size()];

            for(int i = 0; i < modalidades.size(); i++) {
                ids[i] = modalidades.get(i).getId();
                Log.d("acra", "modalidad id: " + ids[i]);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ids;
    }

    public static Modalidad getModalidad(Context context, int idModalidad){

        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);
            return modalidadDao.queryForId(idModalidad);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Modalidad getModalidadMasCorta(Context context, int idEvento) {

        // Stays null when no modalidad of the event is in progress, when the event has none, or on
        // error.
        Modalidad modalidadMasCorta = null;

        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);

            List<Modalidad> modalidades = modalidadDao.queryBuilder().where().eq(ID_EVENTO, idEvento).query();

            for(Modalidad modalidad:modalidades){
                if(modalidad.enCurso()){
                    if(modalidadMasCorta == null)
                        modalidadMasCorta = modalidad;
                    else {
                        // The comparison is strict, so a tie keeps the earlier row. Example:
                        // in-progress rows with frequencies 10, 5 and 5 give the first row with 5.
                        if (modalidad.getFrecuenciaLocalizacion() < modalidadMasCorta.getFrecuenciaLocalizacion())
                            modalidadMasCorta = modalidad;
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return modalidadMasCorta;
    }

    public static List<Modalidad> getModalidades(Context context, int idEvento) {
        // Null here means the query failed, which callers can tell apart from an empty list for an
        // event without modalidades.
        List<Modalidad> modalidades = null;

        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);

            Log.d("acra", "idEvento: " + idEvento);

            modalidades = modalidadDao.queryBuilder().where().eq(ID_EVENTO, idEvento).query();

            if(modalidades != null)
                Log.d("acra", "size list: " + modalidades.size());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return modalidades;
    }

    public static String[] getNombresModalidades(Context context, int idEvento) {
        String[] nombres = new String[0];

        try {
            Dao<Modalidad, Integer> modalidadDao = getDao(context, NowRunDbHelper.class);

            List<Modalidad> modalidades = modalidadDao.queryBuilder().where().eq(ID_EVENTO, idEvento).query();
            // Same shape as getIdsCircuitos: position i holds the denomination of the i-th row.
            nombres = new String[modalidades.size()];

            for(int i = 0; i < modalidades.size(); i++)
                nombres[i] = modalidades.get(i).getDenominacion();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return nombres;
    }

    /**
     * An unparseable or missing fechaInicio counts as already started. The check is strict, so
     * this is false at the exact start instant.
     */
    public boolean comenzado() {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatoFecha = new SimpleDateFormat(Modalidad.PATRON_FECHA);
        Date fecha;

        try {
            fecha = formatoFecha.parse(this.fechaInicio);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return true;
        }

        // Compares epoch milliseconds taken from the parsed date with the current clock.
        return System.currentTimeMillis() > fecha.getTime();
    }

    public boolean enCurso() {
        // With both dates unparseable this gives true && !false, so the modalidad counts as in
        // progress.
        return this.comenzado() && !this.terminado();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances with the same id are equal whatever their other fields hold.
        Modalidad modalidad = (Modalidad) obj;
        return this.id == modalidad.id;
    }

    public String getDenominacion() {
        return denominacion;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public long getFrecuenciaEstimas() {
        return frecuenciaEstimas;
    }

    public long getFrecuenciaEstimasMs() {
        // Example: a stored value of 30 returns 30000.
        return frecuenciaEstimas * 1000;
    }

    public long getFrecuenciaLocalizacion() {
        return frecuenciaLocalizacion;
    }

    public int getId() {
        return id;
    }

    public int getIdCircuito() {
        return idCircuito;
    }

    public int getIdEvento() {
        return idEvento;
    }


    public int getSeguridad() {
        return seguridad;
    }

    public boolean isBorrado() {
        // Any value other than 1, including the default 0, means not deleted.
        return borrado == 1;
    }

    public boolean isRegistrarTrack() {
        // As with borrado, only 1 counts as true.
        return registrarTrack == 1;
    }

    public void setDenominacion(String denominacion) {
        this.denominacion = denominacion;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setFrecuenciaEstimas(long frecuenciaEstimas) {
        this.frecuenciaEstimas = frecuenciaEstimas;
    }

    public void setFrecuenciaLocalizacion(long frecuenciaLocalizacion) {
        this.frecuenciaLocalizacion = frecuenciaLocalizacion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCircuito(int idCircuito) {
        this.idCircuito = idCircuito;
    }

    public void setIdEvento(int idEvento) {
        this.idEvento = idEvento;
    }

    public void setSeguridad(int seguridad) {
        this.seguridad = seguridad;
    }

    /**
     * An unparseable or missing fechaFin counts as not finished. This is the opposite fallback
     * from comenzado, so a modalidad with bad dates stays in progress.
     */
    public boolean terminado(){
        // Parses fechaFin the same way comenzado parses fechaInicio.
        SimpleDateFormat formatoFecha = new SimpleDateFormat(Modalidad.PATRON_FECHA);
        Date fecha;

        try {
            fecha = formatoFecha.parse(this.fechaFin);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        // Strict comparison: at the exact end instant the modalidad is not yet finished.
        return System.currentTimeMillis() > fecha.getTime();
    }
}
