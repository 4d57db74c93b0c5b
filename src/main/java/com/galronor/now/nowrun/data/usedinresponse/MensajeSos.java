package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Esta clase representa un mensaje SOS enviado por el deportista.
 */
@DatabaseTable(tableName = "mensajes_sos")
public class MensajeSos {

    /**
     * JSON uses tipo_sos; the column keeps the field name.
     */
    @DatabaseField
    @SerializedName(value = "tipo_sos")
    private String tipo;

    @DatabaseField
    private double latitud, longitud;

    @DatabaseField
    private float precision;

    @DatabaseField
    private String dni;

    @DatabaseField
    private String nombre;

    @DatabaseField
    private String apellidos;

    @DatabaseField
    private String telefono;

    @DatabaseField
    private int dorsal;

    @DatabaseField
    private String evento;

    /**
     * The send time in milliseconds is the primary key. Two messages with the same timestamp share
     * one row, and the later write replaces the earlier.
     */
    @DatabaseField(id = true)
    @SerializedName(value = "fecha_hora")
    private long fechaHora;

    /**
     * Inserta o actualiza un mensaje SOS en la BBDD.
     * @param context componente bajo el que estamos.
     * @param mensajeSos el mensaje SOS.
     */
    public static void insertarMensaje(Context context, MensajeSos mensajeSos) {

        try {
            Dao<MensajeSos, Integer> mensajeSosDao = getDao(context, NowRunDbHelper.class);
            // Inserts the message, or replaces the stored one with the same fechaHora.
            mensajeSosDao.createOrUpdate(mensajeSos);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserta una lista de mensajes SOS en la BBDD.
     *
     * @param context el contexto desde el que lanzamos este método.
     * @param mensajeSosList la lista de mensajes.
     */
    public static void insertarMensajes(Context context, List<MensajeSos> mensajeSosList) {

        try {
            Dao<MensajeSos, Integer> mensajeSosDao = getDao(context, NowRunDbHelper.class);

            // No transaction: a failure stops the loop, leaving earlier messages stored and later
            // ones skipped. A null list throws NullPointerException, which is not caught here.
            for (MensajeSos mensaje : mensajeSosList)
                mensajeSosDao.createOrUpdate(mensaje);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Constructor vacío necesario para que ORMLite pueda operar con este objeto.
     */
    public MensajeSos() {

    }

    /**
     * @param tipo La severidad del SOS
     * @param latitud La latitud donde está el deportista
     * @param longitud La longitud donde está el deportista
     * @param precision La precisión con la que esto está detectado por el GPS
     * @param dni El dni del deportista
     * @param nombre El nombre del deportista
     * @param apellidos Los apellidos del deportista
     * @param telefono El telefono del deportista
     * @param dorsal El dorsal del deportista en el evento
     * @param evento El nombre del evento
     * @param fechaHora La fecha de envio del mensaje SOS en Milisegundos
     */
    public MensajeSos(String tipo, double latitud, double longitud,
                      float precision, String dni, String nombre,
                      String apellidos, String telefono, int dorsal,
                      String evento, long fechaHora) {

        this.tipo = tipo;
        this.latitud = latitud;
        this.longitud = longitud;
        this.precision = precision;
        this.dni = dni;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.telefono = telefono;
        this.dorsal = dorsal;
        this.evento = evento;
        // This value is also the row key, so it must differ between messages that should be kept
        // apart.
        this.fechaHora = fechaHora;
    }

    /**
     * @param context el contexto desde donde lanzamos este método.
     * @return todos los mensajes SOS guardados.
     */
    public static List<MensajeSos> getAll(Context context) {

        try {
            Dao<MensajeSos, Integer> mensajeSosDao = getDao(context, NowRunDbHelper.class);
            return mensajeSosDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returns null on a database error; otherwise the full list, which is empty when nothing
        // is stored.
        return null;
    }

    /**
     * Borra todos los mensajes SOS de la BBDD.
     * @param context componente bajo el que estamos.
     */
    public static void deleteAll(Context context) {
        try {
            Dao<MensajeSos, Integer> mensajeSosDao = getDao(context, NowRunDbHelper.class);
            // Loads every row and then deletes them by key; a failure is only printed.
            mensajeSosDao.delete(mensajeSosDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param precision La precisión con la que esto está detectado por el GPS
     */
    public void setPrecision(float precision) {
        this.precision = precision;
    }

    /**
     * @return La latitud donde está el deportista
     */
    public double getLatitud() {
        return latitud;
    }

    /**
     * @param latitud La latitud donde está el deportista
     */
    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    /**
     * @return La longitud donde está el deportista
     */
    public double getLongitud() {
        return longitud;
    }

    /**
     * @param longitud La longitud donde está el deportista
     */
    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * @return La precisión con la que esto está detectado por el GPS
     */
    public double getPrecision() {
        // Widened from the stored float.
        return precision;
    }

    /**
     * @return El dni del deportista
     */
    public String getDni() {
        return dni;
    }

    /**
     * @param dni El dni del deportista
     */
    public void setDni(String dni) {
        this.dni = dni;
    }

    /**
     * @return El nombre del deportista
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * @param nombre El nombre del deportista
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * @return Los apellidos del deportista
     */
    public String getApellidos() {
        return apellidos;
    }

    /**
     * @param apellidos Los apellidos del deportista
     */
    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    /**
     * @return El telefono del deportista
     */
    public String getTelefono() {
        return telefono;
    }

    /**
     * @param telefono El telefono del deportista
     */
    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     *
     * @return La severidad del SOS
     */
    public String getTipo() {
        return tipo;
    }

    /**
     *
     * @param tipo La severidad del SOS
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * @param evento El nombre del evento
     */
    public void setEvento(String evento) {
        this.evento = evento;
    }

    /**
     *
     * @param dorsal El dorsal del deportista en el evento
     */
    public void setDorsal(int dorsal) {
        this.dorsal = dorsal;
    }

    /**
     *
     * @param fechaHora La fecha de envio del mensaje SOS en Milisegundos
     */
    public void setFechaHora(long fechaHora) {
        this.fechaHora = fechaHora;
    }

    /**
     *
     * @return El dorsal del deportista en el evento
     */
    public int getDorsal() {
        return dorsal;
    }

    /**
     *
     * @return El nombre del evento
     */
    public String getEvento() {
        return evento;
    }

    /**
     *
     * @return La fecha de envio del mensaje SOS en Milisegundos
     */
    public long getFechaHora() {
        return fechaHora;
    }

    /**
     * Este método obtiene el objeto DAO asociado a esta clase.
     * @param context el contexto desde donde lanzamos este método.
     * @param helperClass el helper que usaremos para obtener el DAO.
     * @return el DAO mencionado.
     * @throws java.sql.SQLException esta exception puede saltar.
     */
    public static Dao<MensajeSos, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(MensajeSos.class);
    }

    /**
     *
     * @return La hora y fecha en la que se envió el SOS con el formato: HH:mm:ss dd/MM/yyyy
     */
    public String getFechaHoraString() {
        // Time comes before date, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        return sdf.format(new Date(fechaHora));
    }

}
