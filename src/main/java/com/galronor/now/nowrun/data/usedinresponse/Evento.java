package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Esta clase representa un evento.
 * Cada evento tiene un identificador así como las fechas de inicio y fin
 * de dicho evento y una ubicación.
 */
@DatabaseTable(tableName = "eventos")
public class Evento implements ClusterItem {

    /**
     * Column names used both in the annotations below and in the query builders, so a change here
     * affects the schema and every query together.
     */
    private static final String ID = "id";
    private static final String DORSAL = "dorsal";
    private static final String FECHA_INICIO = "fechaInicio";
    private static final String FECHA_FIN = "fechaFin";
    private static final String TIPO = "tipo";

    /**
     * Dates are stored as text in yyyy-MM-dd HH:mm:ss. getEventosTipo compares them as strings
     * against the current time. That matches chronological order only because every part is
     * zero-padded and runs from year down to seconds.
     */
    @DatabaseField(columnName = FECHA_INICIO)
    @SerializedName(value = "fecha_inicio")
    private String fechaInicio;

    @DatabaseField(columnName = FECHA_FIN)
    @SerializedName(value = "fecha_fin")
    private String fechaFin;

    /**
     * Filled only from JSON. It has no column, so a reloaded event always has 0 here; queries use
     * the persisted tipo instead.
     */
    @SerializedName(value = "tipo_evento")
    private int tipoEvento;

    /**
     * Primary key: queryForId, update and createOrUpdate all match rows on this value.
     */
    @DatabaseField(columnName = ID, id = true, unique = true)
    private int id;

    @DatabaseField
    private double latitud, longitud;

    @DatabaseField(columnName = TIPO)
    private int tipo;

    @DatabaseField
    private int espectadores;

    @DatabaseField
    private int caracter;

    /**
     * -1 means the user has no bib in this event. The "registered" queries filter on not -1, and
     * logOff writes -1 back.
     */
    @DatabaseField(columnName = DORSAL)
    private int dorsal = -1;

    /**
     * In seconds. 0 is read as "use the 5-minute default" by getFrecuenciaLocalizacionMs.
     */
    @DatabaseField
    @SerializedName(value = "frecuencia_loc")
    private long frecuenciaLocalizacion;

    @DatabaseField
    private String denominacion;

    /**
     * 0 means no modality assigned. In addEventos a stored non-zero value always replaces the
     * incoming one.
     */
    @DatabaseField
    @SerializedName(value = "id_modalidad")
    private int idModalidad = 0;

    @DatabaseField
    private int periodo;

    /**
     * Only 1 counts as available. addEventos deletes and skips every event with any other value.
     */
    @DatabaseField
    private int estado;

    @DatabaseField
    private String imagen;

    @DatabaseField
    @SerializedName(value = "cambio_token")
    private String cambioToken;

    @DatabaseField
    private String provincia, poblacion;

    @DatabaseField
    @SerializedName(value = "espectadores_totales")
    private int espectadoresTotales;

    @DatabaseField
    private int crono;

    @DatabaseField
    @SerializedName(value = "tel_organizacion")
    private String telOrganizacion;

    /**
     * Stored as 1/0 through setAbandono; any value other than 1 reads as not abandoned.
     */
    @DatabaseField
    private int abandono;

    @DatabaseField
    @SerializedName(value = "espectadores_max")
    private int espectadoresMax;

    /**
     * 1 enables the staggered offset added in getMilisFechaInicioAlarm.
     */
    @DatabaseField
    @SerializedName(value = "inicio_escalonado")
    private int inicioEscalonado;

    /**
     * Holds only the icon name; getIcon builds the full URL from it.
     */
    @DatabaseField
    private String icon;

    @DatabaseField
    private float temp;

    /**
     * Has no column. addEventos copies its icon and temperature into icon and temp before saving,
     * so reloaded events have weather == null.
     */
    private Weather weather;

    /**
     * Neither field has a column, so both are null on every event loaded from the database.
     */
    public List<PuntoControl> geofences;
    public Bitmap bitmapIcon;

    /**
     * Has no column. ORMLite builds rows through the no-arg constructor, so every reloaded event
     * starts enabled.
     */
    private boolean enabled = true;

    /**
     * Este constructor debe existir para que ORMLite pueda operar con este objeto.
     */
    public Evento() {

    }

    /**
     * Este constructor será el usado para crear un nuevo evento.
     * @param id el identificador de este evento.
     * @param fechaInicio la fecha de inicio de este evento (en formato
     *                       yyyy-MM-dd HH:mm:ss).
     * @param fechaFin la fecha de finalización de este evento. El formato
     *                       debe coincidir con el de la fecha de inicio.
     * @param denominacion nombre de la carrera
     * @param frecuenciaLocalizacion frecuencia en segundos con la que la app debe mandar la localizacion del corredor al servidor
     * @param periodo periodo del evento
     * @param caracter carácter del evento
     */
    public Evento(int id, String denominacion,
                  String fechaInicio, String fechaFin,
                  long frecuenciaLocalizacion, int periodo,
                  int caracter) {

        // dorsal stays -1 and estado stays 0, so a new event is not registered and isAvailable()
        // is false until those are set.
        this.id = id;
        this.denominacion = denominacion;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
        this.frecuenciaLocalizacion = frecuenciaLocalizacion;
        this.periodo = periodo;
        this.caracter = caracter;
        this.enabled = true;

    }

    /**
     * Este método añade una colección de eventos a la BBDD.
     */
    public static void addEventos(final Context context,
                                  final ArrayList<Evento> eventos){
        try {
            // This DAO only supplies the connection source; the work inside the transaction uses
            // its own DAO.
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            ConnectionSource connectionSource = eventoDao.getConnectionSource();

            // The whole batch runs in one transaction. A SQLException on any event rolls the batch
            // back and is only printed below, so the caller cannot tell nothing was saved.
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);
                    for (Evento evento : eventos){
                        // Local state wins over the incoming copy: the abandon flag always, and
                        // the modality only if a non-zero one was stored. The bib is not carried
                        // over, so the incoming dorsal replaces the stored one.
                        Evento anterior = eventoDao.queryForId(evento.getId());
                        if (anterior != null) {
                            evento.setAbandono(anterior.getAbandono());
                            if (anterior.getIdModalidad() != 0)
                                evento.setIdModalidad(anterior.getIdModalidad());
                        }

                        // weather has no column, so its values are flattened into icon and temp
                        // before saving.
                        if (evento.weather != null) {
                            evento.setIcon(evento.weather.getIcon());
                            evento.setTemp(evento.weather.getTemp());
                        }

                        // Events that are no longer available are removed locally rather than
                        // stored, so they drop out of every query.
                        if (!evento.isAvailable()) {
                            if (eventoDao.queryForId(evento.getId()) != null)
                                eventoDao.deleteById(evento.getId());
                            continue;
                        }
                        // Inserts new ids and overwrites every column of existing ones.
                        eventoDao.createOrUpdate(evento);
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @return algún evento esta yendo en este instante.
     */
    public static boolean algunEventoEnCurso(Context context) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);
            // Filtering happens in memory because enCurso parses the text dates. Returns false on
            // a database error as well as when nothing is running.
            List<Evento> eventos = eventoDao.queryForAll();
            for (Evento evento : eventos) {
                if (evento.enCurso())
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @return true si algún evento en el que el usuario tiene dorsal está
     * yendo en este instante.
     */
    public static boolean algunEventoPropioEnCurso(Context context) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            List<Evento> eventos = eventoDao.queryForAll();
            for (Evento evento : eventos) {
                // A bib other than -1 marks the user's own events.
                if (evento.enCurso() && evento.getDorsal() != -1)
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @param idEvento el identificador del evento.
     * @return el evento con ese identificador, o null si no se encuentra.
     */
    public static Evento getEventId(Context context, int idEvento) {

        // Returns null both when the id is absent and when the query fails.
        Evento evento = null;
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);
            evento = eventoDao.queryForId(idEvento);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return evento;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @return el evento que está yendo en este instante.
     */
    public static Evento getEventoEnCurso(Context context) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            // Only registered events are checked. If several are in progress, the first in
            // database order is returned; no ordering is applied.
            List<Evento> eventos = eventoDao.queryBuilder().where().not().eq(DORSAL, -1).query();
            for (Evento evento : eventos) {
                if (evento.enCurso())
                    return evento;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @return los eventos a los que está inscrito el usuario.
     */
    public static List<Evento> getEventosInscrito(Context context) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            // Returns null on a database error but an empty list when the user has no
            // registrations, so callers must handle both.
            return eventoDao.queryBuilder().where().not().eq(DORSAL, -1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @return los eventos a los que está inscrito el usuario sin terminar
     */
    public static List<Evento> getEventosInscritoSinTerminar(Context context) {
        // Unlike getEventosInscrito, this never returns null: a database error yields an empty
        // list.
        ArrayList<Evento> eventoList = new ArrayList();
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            List<Evento> eventos = eventoDao.queryBuilder().where().not().eq(DORSAL, -1).query();
            for (Evento evento : eventos)
                if (!evento.terminado())
                    eventoList.add(evento);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventoList;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @param tipo    el tipo de los eventos de los cuales se quiere obtener una lista.
     * @return Una lista de eventos sin comenzar
     */
    public static List<Evento> getEventosSinComenzar(Context context, int tipo) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            ArrayList<Evento> eventosSinComenzar = new ArrayList();
            List<Evento> eventos;
            // tipo 0 means all types.
            if (tipo != 0)
                eventos = eventoDao.queryForEq(TIPO, tipo);
            else
                eventos = eventoDao.queryForAll();
            // comenzado() is true for an unreadable start date, so such events are left out. A
            // database error returns null.
            for (Evento e : eventos)
                if (!e.comenzado())
                    eventosSinComenzar.add(e);

            return eventosSinComenzar;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @param tipo    el tipo de los eventos de los cuales se quiere obtener una lista.
     * @return Una lista de eventos no finalizados
     */
    public static List<Evento> getEventosSinTerminar(Context context, int tipo) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            ArrayList<Evento> eventosSinTerminar = new ArrayList();
            List<Evento> eventos;
            // tipo 0 means all types.
            if (tipo != 0)
                eventos = eventoDao.queryForEq(TIPO, tipo);
            else
                eventos = eventoDao.queryForAll();
            // terminado() is false for an unreadable end date, so such events are always kept. A
            // database error returns null.
            for (Evento e : eventos)
                if (!e.terminado())
                    eventosSinTerminar.add(e);

            return eventosSinTerminar;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param context el contexto desde donde se está usando este método.
     * @param tipo    el tipo de los eventos de los cuales se quiere obtener una lista (0 para todos).
     * @return Los eventos de un tipo dado: primero los que están en curso, después los futuros
     * y por último los finalizados.
     */
    public static List<Evento> getEventosTipo(Context context, int tipo) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            // Now is formatted with the same pattern as the stored columns, so the lt/gt/le/ge
            // comparisons below work on text.
            SimpleDateFormat format = new SimpleDateFormat(PATRON_FECHA, Locale.getDefault());
            String fechaActual = format.format(Calendar.getInstance().getTime());

            List<Evento> eventosFinalizados, eventosFuturos, eventosEnCurso;

            if (tipo != 0) {
                // Finished events come newest first; future and ongoing ones come oldest first.
                QueryBuilder<Evento, Integer> qb = eventoDao.queryBuilder().orderBy(FECHA_INICIO, false);
                Where<Evento, Integer> where = qb.where();
                where.lt(FECHA_FIN, fechaActual).and().eq(TIPO, tipo);
                eventosFinalizados = qb.query();

                qb = eventoDao.queryBuilder().orderBy(FECHA_INICIO, true);
                where = qb.where();
                where.gt(FECHA_INICIO, fechaActual).and().eq(TIPO, tipo);
                eventosFuturos = qb.query();

                // Both bounds are inclusive, so an event starting or ending exactly now is in
                // progress. If start is not after end, each event falls in exactly one of the
                // three lists.
                qb = eventoDao.queryBuilder().orderBy(FECHA_INICIO, true);
                where = qb.where();
                where.le(FECHA_INICIO, fechaActual)
                        .and()
                        .ge(FECHA_FIN, fechaActual)
                        .and()
                        .eq(TIPO, tipo);

                eventosEnCurso = qb.query();
            } else {
                QueryBuilder<Evento, Integer> qb = eventoDao.queryBuilder().orderBy(FECHA_INICIO, false);
                Where<Evento, Integer> where = qb.where();
                where.lt(FECHA_FIN, fechaActual);
                eventosFinalizados = qb.query();

                qb = eventoDao.queryBuilder().orderBy(FECHA_INICIO, true);
                where = qb.where();
                where.gt(FECHA_INICIO, fechaActual);
                eventosFuturos = qb.query();

                qb = eventoDao.queryBuilder().orderBy(FECHA_INICIO, true);
                where = qb.where();
                where.le(FECHA_INICIO, fechaActual)
                        .and()
                        .ge(FECHA_FIN, fechaActual);

                eventosEnCurso = qb.query();
            }

            //Primero los eventos en curso, después los futuros y por último los finalizados
            eventosFuturos.addAll(eventosFinalizados);
            eventosEnCurso.addAll(eventosFuturos);

            return eventosEnCurso;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returns null on any database error.
        return null;
    }

    /**
     * Este método inscribe al usuario en un evento.
     * @param context el contexto desde donde se lanza este método.
     * @param evento  el evento en el cuál se quiere inscribir al usuario.
     */
    public static void inscribir(Context context, Evento evento) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);
            // Writes the whole object by id. If that id is not stored yet, no row is created.
            eventoDao.update(evento);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quita el dorsal del usuario en todos los eventos guardados.
     * @param context el contexto desde donde se lanza este método.
     */
    public static void logOff(Context context) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);
            // Rows are updated one by one without a transaction. A failure midway leaves the
            // earlier rows already reset to -1.
            List<Evento> eventoList = eventoDao.queryForAll();
            for (Evento evento : eventoList) {
                evento.setDorsal(-1);
                eventoDao.update(evento);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context el contexto desde donde se lanza este método.
     * @param idEvento el identificador del evento.
     * @return true si el usuario tiene dorsal en ese evento y está en curso.
     */
    public static boolean participas(Context context, int idEvento) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            // id is the primary key, so this matches at most one row.
            List<Evento> eventos = eventoDao.queryBuilder().where().not().eq(DORSAL, -1).and().eq(ID, idEvento).query();
            for (Evento evento : eventos) {
                if (evento.enCurso())
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Actualiza en la BBDD los eventos en los que está inscrito el usuario,
     * conservando si los había abandonado.
     */
    public static void configurarEventosInscrito(Context context, ArrayList<Evento> eventosInscrito) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);

            //Marcar los eventos en los que está inscrito el usuario como tales
            for (Evento evento : eventosInscrito) {
                // Only the abandon flag is kept from the stored row. Unlike addEventos, the
                // modality comes from the incoming object.
                Evento anterior = eventoDao.queryForId(evento.getId());
                if (anterior != null)
                    evento.setAbandono(anterior.aAbandonado());
                // update does not insert, so registered events missing from the table are not
                // added.
                eventoDao.update(evento);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true si en el evento ha abandonado en un evento
     */
    public boolean aAbandonado() {
        // Same test as getAbandono.
        return this.abandono == 1;
    }

    /**
     * @return true si el evento ha comenzado y aun no ha terminado.
     */
    public boolean enCurso() {
        // An unreadable start counts as started and an unreadable end as not finished. So an event
        // with both dates unreadable is always in progress.
        return comenzado() && !terminado();
    }

    /**
     * @return El indicativo que el usuario lleva en este evento en caso de ser un deportista.
     */
    public int getDorsal() {
        return dorsal;
    }

    /**
     * @return el identificador del evento.
     */
    public int getId() {
        return id;
    }

    /**
     * @return la fecha de inicio de este evento. Esta fecha NO tiene por qué coincidir
     * con el parámetro MILIS (SOBRE TODO SI EL EVENTO LLEVA INICIO ESCALONADO).
     */
    public String getFechaInicio() {
        return fechaInicio;
    }

    /**
     * @return la fecha de fin de este evento.
     */
    public String getFechaFin() {
        return fechaFin;
    }

    /**
     * @return la localización de este evento.
     */
    public LatLng getLoc() {
        return new LatLng(latitud, longitud);
    }

    /**
     * @return La frecuencia en segundos con la que este evento necesita tener la ubicación del corredor.
     */
    public long getFrecuenciaLocalizacion() {
        return frecuenciaLocalizacion;
    }

    /**
     * @return La frecuencia en milisegundos con la que se deben enviar las localizaciones del deportista.
     */
    public long getFrecuenciaLocalizacionMs() {

        // 0 falls back to 5 minutes, 300 000 ms. Otherwise seconds are multiplied by 1000, e.g. 30
        // gives 30 000.
        if (frecuenciaLocalizacion == 0)
            return 5 * 60 * 1000;

        return frecuenciaLocalizacion * 1000;
    }

    /**
     * @return El nombre que se mostrará.
     */
    public String getDenominacion() {
        return denominacion;
    }

    /**
     * @param dorsal El indicativo que el usuario tiene en el evento en caso de ser un deportista.
     */
    public void setDorsal(int dorsal) {
        this.dorsal = dorsal;
    }

    /**
     * @param id el identificador del evento.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param latitud la latitud de la localización de este evento.
     */
    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    /**
     * @param longitud la longitud de la localización de este evento.
     */
    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * @return true si el evento ha comenzado o si su fecha de inicio no se puede leer.
     */
    public boolean comenzado() {
        // Parsed in the device's default time zone; an unreadable start counts as already started.
        // The check is strictly after, so at the exact start millisecond the event has not
        // started.
        SimpleDateFormat sdf = new SimpleDateFormat(PATRON_FECHA);
        Date fechaInicioDate;
        try {
            fechaInicioDate = sdf.parse(fechaInicio);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

        long millis = System.currentTimeMillis();
        return millis > fechaInicioDate.getTime();
    }

    /**
     * @return true si el evento ya ha terminado.
     */
    public boolean terminado() {
        SimpleDateFormat sdf = new SimpleDateFormat(PATRON_FECHA);

        Date fechaFinDate;
        try {
            fechaFinDate = sdf.parse(fechaFin);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unreadable end never finishes the event.
            return false;
        }

        if (fechaFinDate == null)
            return false;

        long millis = System.currentTimeMillis();
        return millis > fechaFinDate.getTime();
    }

    /**
     * @return los milisegundos en los que comienza este evento
     */
    public long getMilisFechaInicio() {
        SimpleDateFormat sdf = new SimpleDateFormat(PATRON_FECHA);

        Date fechaInicioDate;
        try {
            fechaInicioDate = sdf.parse(fechaInicio);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unreadable start falls back to the current time.
            return System.currentTimeMillis();
        }

        return fechaInicioDate.getTime();
    }

    /**
     * @return los milisegundos en los que comienza este evento, usado posteriormente para el cálculo de la fecha de comienzo de sus alarmas.
     */
    public long getMilisFechaInicioAlarm() {
        SimpleDateFormat sdf = new SimpleDateFormat(PATRON_FECHA);

        Date fechaInicioDate;
        try {
            fechaInicioDate = sdf.parse(fechaInicio);
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }

        long milis = fechaInicioDate.getTime();

        // Staggered starts move the alarm by whole 3-minute steps, e.g. 2 gives 360 000 ms later.
        // The offset is not stored, so repeated calls may return different times.
        if (isInicioEscalonado()) {
            int rand = Utility.randomInt(0, 3);
            Log.d("bbb", "rand: " + rand);
            milis += rand * 3 * 60 * 1000;
        }
        return milis;
    }

    /**
     * @return el tipo de este evento.
     */
    public int getTipo() {
        return tipo;
    }

    /**
     * @param tipo el tipo de este evento.
     */
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * @return true si el evento es obligatorio, false en cualquier otro caso.
     */
    public boolean isObligatorio() {
        // Only caracter 1 is mandatory.
        return caracter == 1;
    }

    /**
     * @return true si el evento es permanente, false en cualquier otro caso.
     */
    public boolean isPermanente() {
        // Both 1 and 2 count as permanent; isPermanenteEnabled accepts only 1.
        return periodo == 1 || periodo == 2;
    }

    /**
     * @param fechaInicio String La fecha de inicio del evento
     */
    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    /**
     * @param fechaFin String La fecha de fin del evento
     */
    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    /**
     * @param frecuenciaLocalizacion long la frecuencia con la que hay que enviar las coordenadas del corredor.
     */
    public void setFrecuenciaLocalizacion(long frecuenciaLocalizacion) {
        this.frecuenciaLocalizacion = frecuenciaLocalizacion;
    }

    /**
     * @return double latitud
     */
    public double getLatitud() {
        return latitud;
    }

    /**
     * @return double longitud
     */
    public double getLongitud() {
        return longitud;
    }

    public String getImagen() {
        return imagen;
    }

    public String getImagenUrl() {
        // A null imagen yields a URL ending in "null".
        return Constants.key + imagen;
    }

    /**
     * @return si el periodo del evento es permanente activado
     */
    public boolean isPermanenteEnabled() {
        return periodo == 1;
    }

    /**
     * El formato de la fecha de fin es yyyy-MM-dd HH:mm:ss (2015-04-15 10:00:00).
     *
     * @return los milisegundos de la fecha de fin del evento, o dentro de 10 minutos si no se puede leer.
     */
    public long getMilisFin() {
        SimpleDateFormat sdf = new SimpleDateFormat(PATRON_FECHA);

        Date date;
        try {
            // An unreadable end falls back to 10 minutes from now, i.e. now + 600 000 ms.
            date = sdf.parse(fechaFin);
            if (date == null)
                return System.currentTimeMillis() + 10 * 60 * 1000;

        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis() + 10 * 60 * 1000;
        }

        return date.getTime();
    }

    public void setCambioToken(String cambioToken) {
        this.cambioToken = cambioToken;
    }

    public String getCambioToken() {
        return cambioToken;
    }

    public int getEspectadores() {
        return espectadores;
    }

    public String getLocalizacion() {
        // A null town or province shows as "null".
        return poblacion + ", " + provincia;
    }

    /**
     * @return int espectadoresTotales El numero de espectadores totales de un evento.
     */
    public int getEspectadoresTotales() {
        return espectadoresTotales;
    }

    /**
     * @return La duracion milisegundos FIN - INICIO
     */
    public long milisecondDuracionCarrera() {
        // E.g. start 10:00:00 and end 12:30:00 on the same day gives 9 000 000 ms. If both dates
        // are unreadable, the fallbacks give about 600 000.
        return getMilisFin() - getMilisFechaInicio();
    }

    /**
     * @return long milisTranscurridosCárrera En milisegundos que llevas en carrera.
     */
    public long milisecondTranscurridosEnCarrera() {
        // Negative before the start. Measured from the scheduled start, not the staggered alarm
        // time.
        return System.currentTimeMillis() - getMilisFechaInicio();
    }

    /**
     * @return true si el evento ha sido configurado para tener cronometro
     */
    public boolean hasCrono() {
        return crono == 1;
    }

    @Override
    public LatLng getPosition() {
        // Map clustering places the marker from the stored latitude and longitude.
        return getLoc();
    }

    /**
     * @return Número de telefono de la organización.
     */
    public String getTelOrganizacion() {
        return telOrganizacion;
    }

    public String getIcon() {
        // Prefixes the stored icon name; a null icon yields a URL ending in "null".
        return "http://openweathermap.org/img/w/" + icon;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return Numero de espectadores maximo que puede soportar una competicion.
     */
    public int getEspectadoresMax() {
        return espectadoresMax;
    }

    public void setAbandono(boolean abandono) {
        // Stored as 1/0 so it fits the int column.
        this.abandono = abandono ? 1 : 0;
    }

    public boolean getAbandono() {
        return this.abandono == 1;
    }

    /**
     * @return Boolean asociado al inicio escalonado de la competicion
     */
    private boolean isInicioEscalonado() {
        return inicioEscalonado == 1;
    }

    @Override
    public String toString() {
        return "ID: " + id + " FECHA INICIO: " + fechaInicio + " FECHA FIN: " + fechaFin + " FRECUENCIA LOC: " + frecuenciaLocalizacion + " CARACTER: " + caracter + " PERIODO: " + periodo;
    }


    public void update(Context context) {
        try {
            Dao<Evento, Integer> eventoDao = getDao(context, NowRunDbHelper.class);
            // Inserts this event or overwrites the row with this id, including dorsal and
            // abandono.
            eventoDao.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isAvailable() {
        return estado == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInscrito() {
        return dorsal != -1;
    }

    public void setDenominacion(String denominacion) {
        this.denominacion = denominacion;
    }

    /**
     * @return La modalidad en la que se está inscrito el usuario. En el caso de que no se le haya asignado ninguna modalidad valdrá 0.
     */
    public int getIdModalidad() {
        return idModalidad;
    }

    /**
     * @param idModalidad El nuevo identificador de la modalidad
     */
    public void setIdModalidad(int idModalidad) {
        this.idModalidad = idModalidad;
    }

    /**
     * Este método obtiene el objeto DAO asociado a esta clase.
     * @param context el contexto desde donde lanzamos este método.
     * @param helperClass el helper que usaremos para obtener el DAO.
     * @return el DAO mencionado.
     * @throws java.sql.SQLException esta exception puede saltar.
     */
    public static Dao<Evento, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(Evento.class);
    }

    /**
     * The pattern of the stored dates, parsed by comenzado, terminado and the getMilis methods.
     */
    public static final String PATRON_FECHA = "yyyy-MM-dd HH:mm:ss";
    public static final String PATRON_FECHA_FORMATEADA = "dd-MM HH:mm";

    /**
     * @return Devuelve el string de la cadena formateada como dd-MM HH:mm.
     */
    public String getPatronFechaFormateada(String fecha) {
        SimpleDateFormat sdfAntiguo = new SimpleDateFormat(PATRON_FECHA);
        SimpleDateFormat sdfNuevo = new SimpleDateFormat(PATRON_FECHA_FORMATEADA);
        Date date;
        try {
            // Year and seconds are dropped. Input that cannot be parsed is returned unchanged.
            date = sdfAntiguo.parse(fecha);
            return sdfNuevo.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return fecha;
        }
    }

    /***
     * Devuelve una fecha formateada para mostrarla
     * @param context el contexto
     * @param fecha, el formato debe ser yyyy-MM-dd HH:mm:ss
     * @return el día (dd-MM), el texto R.string.at_e y la hora (HH:mm)
     */
    public String getFechaDiaYHora(Context context, String fecha) {
        String patron = getPatronFechaFormateada(fecha);
        // A parsed date has exactly one space, between day and time. Unparsed input with any other
        // number of spaces is returned as it is.
        String[] partes = patron.split(" ");
        if (partes == null || partes.length != 2)
            return patron;
        return patron.split(" ")[0] + " " + context.getString(R.string.at_e) + " " + patron.split(" ")[1];
    }
}
