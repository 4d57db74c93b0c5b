/*
 * Keeps the participants of an event in the participante_evento SQLite table through ORMLite and
 * turns each one into text and positions for a map screen. The static methods get the table's DAO
 * through NowRunDbHelper on every call. They insert or update rows from incoming lists while
 * keeping the locally chosen visible flag, apply position updates in batches, and run filtered
 * queries by event, modality, visibility and location. The instance methods build label text from
 * the bib number or name, with abandonment, last-location time, route status and altitude, and
 * move the map camera or route markers to the participant. Database errors are printed and
 * swallowed, so callers get false, null, an empty string or no change instead of an exception.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.galronor.now.nowrun.activities.EventoActivity;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.RaceStatus;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionParticipante;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "participante_evento")
public class Participante {

    /**
     * Column names are used both by the field annotations and by the query builders, so renaming
     * one here changes the schema and every filter that uses it together.
     */
    private static final String ID_EVENTO = "idEvento";
    private static final String ID_MODALIDAD = "idModalidad";
    private static final String VISIBLE = "visible";
    private static final String LATITUD = "latitud";
    private static final String LONGITUD = "longitud";
    private static final String DORSAL = "dorsal";

    /**
     * Has no DatabaseField annotation, so it is not stored and lives only on the in-memory object,
     * like hacePoco and entrenando.
     */
    public boolean buscando = false;

    @SerializedName("id_evento")
    @DatabaseField(columnName = ID_EVENTO)
    public int idEvento;
    @SerializedName("id_modalidad")
    @DatabaseField(columnName = ID_MODALIDAD)
    public int idModalidad;
    /**
     * The primary key comes with the data rather than being generated; queryForId and
     * createOrUpdate in this class match rows by it.
     */
    @DatabaseField(id = true, unique = true)
    public int id;
    @DatabaseField
    public String apellidos;
    /**
     * The coordinates are boxed Double so they can be null; tieneLatLng treats null and 0.0 alike
     * as "no position", and the location filters below exclude rows whose latitud is 0.
     */
    @DatabaseField(columnName = LATITUD)
    public Double latitud;
    @DatabaseField(columnName = LONGITUD)
    public Double longitud;
    @DatabaseField
    public int altitud;
    /**
     * This circuit index is what Recorrido.getEstado receives to work out the route status shown
     * in the labels.
     */
    @SerializedName("ix")
    @DatabaseField
    public int indexCircuito;
    @DatabaseField
    public Float precison;
    @SerializedName("dv")
    @DatabaseField
    public String deviceModel;
    @SerializedName("bt")
    @DatabaseField
    public int bateria;
    /**
     * isEstima reads 1 as true and any other value as false.
     */
    @SerializedName("es")
    @DatabaseField
    public int estima;
    public boolean hacePoco;
    @SerializedName("ul")
    @DatabaseField
    public long ultimaLocalizacion;
    @SerializedName("ule")
    @DatabaseField
    public long ultimaLocalizacionEstimada;
    /**
     * A value of 0 means the participant has no bib; both dorsal formatters then return the
     * sin_dorsal string instead of a padded number.
     */
    @DatabaseField(columnName = DORSAL)
    private int dorsal;
    @DatabaseField
    private String nombre;
    /**
     * isAbandono reads only the value 1 as abandoned.
     */
    @DatabaseField
    private int abandono;
    @DatabaseField
    public String photo;
    /**
     * A flag the user sets on this device; add copies the stored value onto refreshed objects, and
     * updateGeolocalizacion leaves it untouched, so it survives data refreshes.
     */
    @DatabaseField
    private boolean visible = false;
    public boolean entrenando;

    public Participante() {
    }

    /**
     * Fields not set here keep their defaults: idEvento, idModalidad and dorsal stay 0 and visible
     * stays false.
     */
    public Participante(int id, String nombre, String apellidos, String photo, boolean entrenando, boolean hacePoco) {
        this.id = id;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.photo = photo;
        this.entrenando = entrenando;
        this.hacePoco = hacePoco;
    }

    /**
     * Loads the stored row and overwrites only latitude, longitude and altitude before writing it
     * back. It returns true only when a row with this id exists and the update throws nothing; an
     * unknown id returns false without creating a row.
     */
    public static boolean actualizarGeolocalizacionParticipante(Context context, int id, double latitud, double longitud, int altitud) {
        Participante participante = Participante.getItem(context, id);
        if (participante != null) {
            participante.latitud = latitud;
            participante.longitud = longitud;
            participante.altitud = altitud;
            try {
                getDao(context, NowRunDbHelper.class).update(participante);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Before the write, the visible flag already stored for this id is copied onto the incoming
     * object, so a refreshed copy does not reset which participants the user chose to show. A new
     * id keeps whatever visible value the object carries.
     */
    public static void add(Context context, final Participante participante) {
        try {
            final Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            Participante guardado = daoParticipanteEvento.queryForId(participante.id);
            // Mantener visible
            if (guardado != null) {
                participante.visible = guardado.visible;
            }
            // createOrUpdate inserts when no row has this id and updates every column otherwise.
            daoParticipanteEvento.createOrUpdate(participante);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the single-item add for each element, but runs all lookups and writes inside one
     * callBatchTasks call. A null list does nothing. An exception stops the remaining items and is
     * printed.
     */
    public static void add(Context context, final ArrayList<Participante> items) {
        try {
            final Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            if (items != null) {
                daoParticipanteEvento.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Participante participante : items) {
                            Participante guardado = daoParticipanteEvento.queryForId(participante.id);
                            if (guardado != null) {
                                participante.visible = guardado.visible;
                            }
                            daoParticipanteEvento.createOrUpdate(participante);
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An idModalidad of -1 means every modality of the event; any other value filters by modality
     * alone and ignores idEvento. The result is true when at least one matching row has visible
     * set.
     */
    public static boolean algunParticipanteVisible(Context context, int idModalidad, int idEvento) {
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            List<Participante> participanteList;
            if (idModalidad == -1) {
                participanteList = daoParticipanteEvento.queryBuilder().where()
                        .eq(Participante.ID_EVENTO, idEvento)
                        .and()
                        .eq(Participante.VISIBLE, true)
                        .query();
            } else {
                participanteList = daoParticipanteEvento.queryBuilder().where()
                        .eq(Participante.ID_MODALIDAD, idModalidad)
                        .and()
                        .eq(Participante.VISIBLE, true)
                        .query();
            }
            return participanteList != null && participanteList.size() != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row whose idEvento matches, inside a batch task; rows of other events are
     * kept.
     */
    public static void deleteAll(Context context, final int idEvento) {
        try {
            final Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            daoParticipanteEvento.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    DeleteBuilder<Participante, Integer> deleteBuilder = daoParticipanteEvento.deleteBuilder();
                    deleteBuilder.where().eq(Participante.ID_EVENTO, idEvento);
                    deleteBuilder.delete();
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the ids of modalities whose seguridad column is 1. For users who are neither
     * organizacion nor special, and only when such modalities exist, their participants are
     * excluded. Each branch then filters by event (idModalidad -1) or by modality alone, with or
     * without a stored location. Example: ordinary user, idModalidad -1, conLocalizacion true,
     * secure ids [3] gives rows with the given idEvento, latitud not 0 and idModalidad not 3. The
     * result is null on a database error.
     */
    public static List<Participante> getAll(Context context, int idModalidad, int idEvento, boolean conLocalizacion) {
        List<Participante> items = null;
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            List<Modalidad> modalidades = Modalidad.getDao(context, NowRunDbHelper.class).queryBuilder().where().eq(Modalidad.SEGURIDAD, 1).query();
            List<Integer> seguras = new ArrayList<>();
            for (Modalidad modalidad : modalidades) seguras.add(modalidad.getId());
            // Users who are neither organizacion nor special do not see participants of a modality
            // with seguridad = 1.
            if (!Utility.isOrganizacion(context) && !Utility.isSpecialUser(context) && modalidades != null && modalidades.size() != 0) {
                // not().eq(LATITUD, 0) keeps rows with a nonzero latitude; by SQL comparison
                // rules, rows whose latitud is NULL fail it too and are left out.
                if (conLocalizacion) {
                    if (idModalidad == -1) {
                        items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_EVENTO, idEvento).
                                and().
                                not().
                                eq(LATITUD, 0).
                                and().
                                notIn(Participante.ID_MODALIDAD, seguras).query();
                    } else {
                        items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_MODALIDAD, idModalidad).
                                and().
                                not().
                                eq(LATITUD, 0).and().
                                notIn(Participante.ID_MODALIDAD, seguras).
                                query();
                    }
                } else {
                    if (idModalidad == -1) {
                        items = daoParticipanteEvento.queryBuilder().where().
                                eq(Participante.ID_EVENTO, idEvento).
                                and().
                                notIn(Participante.ID_MODALIDAD, seguras).query();
                    } else {
                        items = daoParticipanteEvento.queryBuilder().where().
                                eq(Participante.ID_MODALIDAD, idModalidad).
                                and().
                                notIn(Participante.ID_MODALIDAD, seguras).query();
                    }
                }
            } else {
                // Organizacion and special users, or any user when no modality has seguridad 1,
                // get the same event, modality and location filters without the notIn clause.
                if (conLocalizacion) {
                    if (idModalidad == -1) {
                        items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_EVENTO, idEvento).
                                and().
                                not().
                                eq(LATITUD, 0).
                                query();
                    } else {
                        items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_MODALIDAD, idModalidad).
                                and().
                                not().
                                eq(LATITUD, 0).
                                query();
                    }
                } else {
                    if (idModalidad == -1) {
                        items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_EVENTO, idEvento).
                                query();
                    } else {
                        items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_MODALIDAD, idModalidad).
                                query();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Same user-based exclusion and location filter as getAll, but always filters by idEvento and
     * has no modality option.
     */
    public static List<Participante> getAllEvento(Context context, int idEvento, boolean conLocalizacion) {
        List<Participante> items = null;
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            List<Modalidad> modalidades = Modalidad.getDao(context, NowRunDbHelper.class).queryBuilder().where().eq(Modalidad.SEGURIDAD, 1).query();
            List<Integer> seguras = new ArrayList<>();
            for (Modalidad modalidad : modalidades) seguras.add(modalidad.getId());
            if (!Utility.isOrganizacion(context) && !Utility.isSpecialUser(context) && modalidades != null && modalidades.size() != 0) {
                if (conLocalizacion) {

                    items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_EVENTO, idEvento).
                            and().
                            not().
                            eq(LATITUD, 0).
                            and().
                            notIn(Participante.ID_MODALIDAD, seguras).query();

                } else {
                    items = daoParticipanteEvento.queryBuilder().where().
                            eq(Participante.ID_EVENTO, idEvento).
                            and().
                            notIn(Participante.ID_MODALIDAD, seguras).query();

                }
            } else {
                if (conLocalizacion) {

                    items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_EVENTO, idEvento).
                            and().
                            not().
                            eq(LATITUD, 0).
                            query();

                } else {
                    items = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_EVENTO, idEvento).
                            query();

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns only rows the user has marked visible, for the whole event when idModalidad is -1
     * and for that modality alone otherwise. The result is null on a database error.
     */
    public static List<Participante> getAllVisible(Context context, int idModalidad, int idEvento) {
        List<Participante> items = null;
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            if (idModalidad == -1) {
                items = daoParticipanteEvento.queryBuilder().where()
                        .eq(Participante.ID_EVENTO, idEvento)
                        .and()
                        .eq(Participante.VISIBLE, true)
                        .query();
            } else {
                items = daoParticipanteEvento.queryBuilder().where()
                        .eq(Participante.ID_MODALIDAD, idModalidad)
                        .and()
                        .eq(Participante.VISIBLE, true)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Every database method in this class calls this with NowRunDbHelper, so the DAO is looked up
     * through OpenHelperManager on each call.
     */
    public static Dao<Participante, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(Participante.class);
    }

    /**
     * Builds a comma-separated list of the ids of visible participants in the event. For example,
     * ids 4, 7 and 9 give "4,7,9". The query already keeps only visible rows, so the isVisible
     * check passes for each of them, and only the last index gets no trailing comma. The result is
     * the empty string when nothing matches or on a database error.
     */
    public static String getIds(Context context, int idEvento) {
        String ids = "";
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            List<Participante> participantes = daoParticipanteEvento.queryBuilder().where()
                    .eq(VISIBLE, true)
                    .and()
                    .eq(Participante.ID_EVENTO, idEvento)
                    .query();
            for (int i = 0; i < participantes.size(); i++) {
                if (participantes.get(i).isVisible()) {
                    if (i == participantes.size() - 1) {
                        ids += participantes.get(i).id;
                    } else {
                        ids += participantes.get(i).id + ",";
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public static Participante getItem(Context context, int idParticipante) {
        try {
            return getDao(context, NowRunDbHelper.class).queryForId(idParticipante);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMayorDorsal(Context context, int idEvento) {
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            // idEvento is bound as the ? parameter; only the column and table names are inserted
            // with String.format.
            GenericRawResults<String[]> rawResults = daoParticipanteEvento.queryRaw(String.format(Locale.getDefault(), "SELECT max(%s) FROM %s WHERE %s = ?", Participante.DORSAL, "participante_evento", Participante.ID_EVENTO), String.valueOf(idEvento));
            // SQL MAX returns one row even when the event has no rows, with a NULL value, so the
            // result is then null. The empty string is returned only when an exception is caught.
            return rawResults.getResults().get(0)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Filters by modality only and applies none of the seguridad exclusion used by getAll. The
     * result is null on a database error.
     */
    public static List<Participante> getParticipantesModalidad(Context context, int idModalidad, boolean conLocalizacion) {
        try {
            Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            List<Participante> participantes;
            if (conLocalizacion) {
                participantes = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_MODALIDAD, idModalidad).
                        and().
                        not().
                        eq(LATITUD, 0).query();
            } else {
                participantes = daoParticipanteEvento.queryBuilder().where().eq(Participante.ID_MODALIDAD, idModalidad).
                        query();
            }
            return participantes;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The in-memory flag is flipped before the write, so the passed object stays flipped even if
     * the update fails.
     */
    public static void toggleVisible(Context context, Participante participante) {
        participante.visible = !participante.visible;
        try {
            getDao(context, NowRunDbHelper.class).update(participante);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry, the stored row with the same id is loaded, and entries with no stored row
     * are skipped. Only the tracking fields are copied: position, precision, abandonment,
     * timestamps, circuit index, device, battery and estimate. Name, bib and visible keep their
     * stored values. Everything runs in one batch task.
     */
    public static void updateGeolocalizacion(Context context, final ArrayList<ResponseGeolocalizacionParticipante> geolocalizacionParticipantes) {
        try {
            final Dao<Participante, Integer> daoParticipanteEvento = getDao(context, NowRunDbHelper.class);
            daoParticipanteEvento.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (ResponseGeolocalizacionParticipante geolocalizacion : geolocalizacionParticipantes) {
                        Participante participante = daoParticipanteEvento.queryForId(geolocalizacion.id);
                        if (participante != null) {
                            participante.latitud = geolocalizacion.latitud;
                            participante.longitud = geolocalizacion.longitud;
                            participante.altitud = geolocalizacion.altitud;
                            participante.precison = geolocalizacion.precision;
                            participante.abandono = geolocalizacion.abandono;
                            participante.ultimaLocalizacion = geolocalizacion.ultimaLocalizacion;
                            participante.ultimaLocalizacionEstimada = geolocalizacion.ultimaLocalizacionEstimada;
                            participante.indexCircuito = geolocalizacion.indexCircuito;
                            participante.deviceModel = geolocalizacion.deviceModel;
                            participante.bateria = geolocalizacion.bateria;
                            participante.estima = geolocalizacion.estima;
                            daoParticipanteEvento.createOrUpdate(participante);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left-pads the bib with zeros to the length of maxLength. For example, dorsal 7 and maxLength
     * "123" give diferencia 2 and "007", and an abandoned participant gets "007, " plus the
     * abandono string. When the bib is longer than maxLength, diferencia is negative, the loop
     * does not run and nothing is padded.
     */
    public String generateDorsal(Context context, String maxLength) {
        String textDorsal = String.valueOf(dorsal);
        if (textDorsal.equals("0")) {
            return context.getString(R.string.sin_dorsal);
        }
        // The length gap is taken before the abandono suffix is appended, so the suffix never
        // affects the padding.
        int diferencia = maxLength.length() - textDorsal.length();
        String dorsalPrincipal = "";
        for (int i = 0; i < diferencia; i++) {
            dorsalPrincipal += "0";
        }
        if (isAbandono()) {
            textDorsal += ", " + context.getString(R.string.abandono);
        }
        dorsalPrincipal += textDorsal;
        return dorsalPrincipal;
    }

    /**
     * Uses the same zero padding as generateDorsal, then appends optional lines. A last-location
     * time line is added only for admins, whatever conFecha is. A route status line is added when
     * conEstado is set and a status exists. An altitude line is added only when conEstado is set
     * and conFecha is not.
     */
    public String generateDorsalWithDate(Context context, String maxLength, boolean conFecha, boolean conEstado) {
        String textDorsal = String.valueOf(dorsal);
        if (textDorsal.equals("0")) {
            return context.getString(R.string.sin_dorsal);
        }
        int diferencia = maxLength.length() - textDorsal.length();
        String dorsalPrincipal = "";
        for (int i = 0; i < diferencia; i++) {
            dorsalPrincipal += "0";
        }

        String diferenciaTiempo = "";
        if (isAbandono()) {
            textDorsal += ", " + context.getString(R.string.abandono);
        }
        if (Utility.isAdmin(context)) {
            // Integer division truncates to whole minutes: 90 seconds gives 1, and anything under
            // 60 seconds gives 0, which selects the now_fecha wording.
            long diferenciaMin = (System.currentTimeMillis() - ultimaLocalizacion) / 60000;
            if (diferenciaMin == 0) {
                diferenciaTiempo = "\n" + Utility.formatTime(ultimaLocalizacion) + ", " + context.getString(R.string.now_fecha);
            } else {
                diferenciaTiempo = "\n" + Utility.formatTime(ultimaLocalizacion) + ", " + context.getString(R.string.desde_fecha) + " " +
                        diferenciaMin + " " + context.getString(R.string.min_fecha);
            }
        }
        String estadoRecorrido = "";
        // The route status is looked up on every call, even when conEstado is false and the result
        // is then discarded.
        RaceStatus recorrido = Recorrido.getEstado(context, indexCircuito, Modalidad.getIdCircuitoModalidad(context, idModalidad));
        if (recorrido != null && conEstado) {
            estadoRecorrido = "\n" + recorrido.getStatusText(context);
        }

        String alt = "";
        if (!conFecha && conEstado) {
            // An altitude of 0 is shown as "???" rather than "0 m".
            alt = "\nAlt: " + (altitud == 0 ? "???" : altitud) + " m";
        }
        textDorsal += diferenciaTiempo;
        textDorsal += estadoRecorrido;

        // The final order is padding zeros, bib, abandono suffix, time line, status line and
        // altitude line.
        return dorsalPrincipal + textDorsal + alt;
    }

    public int getAbandono() {
        return abandono;
    }

    public void setAbandono(int abandono) {
        this.abandono = abandono;
    }

    public int getDorsal() {
        return dorsal;
    }

    public void setDorsal(int dorsal) {
        this.dorsal = dorsal;
    }

    public int getIndexCircuito() {
        return indexCircuito;
    }

    public void setIndexCircuito(int indexCircuito) {
        this.indexCircuito = indexCircuito;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * If the participant has abandoned, a comma and the abandono string are appended to the name.
     */
    public String getNombreIdentificador(Context context) {
        String nombre = this.nombre;
        if (isAbandono()) {
            nombre += ", " + context.getString(R.string.abandono);
        }
        return nombre;
    }

    /**
     * Applies the same admin time line, route status line and altitude rules as
     * generateDorsalWithDate, but to the name built by getNombreIdentificador.
     */
    public String getNombreIdentificadorWithDate(Context context, boolean conFecha, boolean conEstado) {
        String nombreIdentificador = getNombreIdentificador(context);
        String diferenciaTiempo = "";
        if (Utility.isAdmin(context)) {
            long diferenciaMin = (System.currentTimeMillis() - ultimaLocalizacion) / 60000;
            if (diferenciaMin == 0) {
                diferenciaTiempo = "\n" + Utility.formatTime(ultimaLocalizacion) + ", " + context.getString(R.string.now_fecha);
            } else {
                diferenciaTiempo = "\n" + Utility.formatTime(ultimaLocalizacion) + ", " + context.getString(R.string.desde_fecha) + " " +
                        diferenciaMin + " " + context.getString(R.string.min_fecha);
            }
        }
        String estadoRecorrido = "";
        RaceStatus recorrido = Recorrido.getEstado(context, indexCircuito, Modalidad.getIdCircuitoModalidad(context, idModalidad));
        if (recorrido != null && conEstado) {
            estadoRecorrido = "\n" + recorrido.getStatusText(context);
        }

        String alt = "";
        if (!conFecha && conEstado) {
            alt = "\nAlt: " + (altitud == 0 ? "???" : altitud) + " m";
        }
        nombreIdentificador += diferenciaTiempo;
        nombreIdentificador += estadoRecorrido;
        nombreIdentificador += alt;
        return nombreIdentificador;
    }

    /**
     * Gives a lowercase, accent-free form of the name for case- and accent-insensitive comparison.
     */
    public String getNombreSinMarks() {
        return Utility.removeDiacritics(nombre).toLowerCase();
    }

    /**
     * Appends each surname's initial to the first name. For example, nombre "Ana" and apellidos
     * "García López" give "Ana G. L. ". Empty pieces from repeated spaces are skipped by the
     * length check, and the trailing space stays, so an abandoned participant reads "Ana G. L. , "
     * plus the abandono string. apellidos must not be null, because split is called on it
     * directly.
     */
    public String getNombreYApellidos(Context context) {
        String[] nombreArray = apellidos.split(" ");
        String nombreCorto = "";
        if (nombreArray != null) {
            for (String nombre : nombreArray) {
                if (nombre != null && nombre.length() > 0) {
                    nombreCorto = nombreCorto + nombre.charAt(0) + ". ";
                }
            }
        }
        if (isAbandono()) {
            return this.nombre + " " + nombreCorto + ", " + context.getString(R.string.abandono);
        } else {
            return this.nombre + " " + nombreCorto;
        }
    }

    public boolean isAbandono() {
        return abandono == 1;
    }

    public boolean isEstima() {
        return estima == 1;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Unboxing a null latitud or longitud throws NullPointerException, so this needs both
     * coordinates set, as tieneLatLng checks.
     */
    public LatLng latLng() {
        return new LatLng(latitud, longitud);
    }

    /**
     * True when more than 60 whole minutes have passed since the last location. For example, 61
     * minutes gives true, while 60 minutes 59 seconds truncates to 60 and gives false. A
     * ultimaLocalizacion of 0 always gives true.
     */
    public boolean seParo() {
        long now = System.currentTimeMillis();
        long diff = (now - ultimaLocalizacion) / 60000;
        return diff > 60;
    }

    @Override
    public String toString() {
        return id + " " + idModalidad + " " + idEvento + " Abandono: " + abandono;
    }

    /**
     * Either coordinate at exactly 0.0 counts as no position, the same rule the queries apply to
     * latitud.
     */
    public boolean tieneLatLng() {
        return latitud != null && longitud != null &&
                latitud != 0.0 && longitud != 0.0;
    }

    /**
     * Only flips the flag in memory; toggleVisible(Context) also writes the change to the table.
     */
    public void toggleVisible() {
        visible = !visible;
    }

    public void toggleVisible(Context context) {
        visible = !visible;
        try {
            getDao(context, NowRunDbHelper.class).update(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the row if its id is not stored yet, so this also works for
     * participants never added through add.
     */
    public void update(Context context) {
        try {
            getDao(context, NowRunDbHelper.class).createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /** Centres the event map on the participant. */
    public void moveTo(EventoActivity activity) {
        activity.animateTo(latLng(), 16f);
    }

    /** Centres the event map on the participant, closer. */
    public void moveToMas(EventoActivity activity) {
        activity.animateTo(latLng(), 19f);
    }

    /** Takes the END marker of a drawn route to where the participant is. */
    public void animateToParticipant(List<Marker> routeMarkers) {
        for (Marker marker : routeMarkers) {
            // The title match ignores case, and every marker titled END is moved, not just the
            // first.
            if ("END".equalsIgnoreCase(marker.getTitle())) marker.setPosition(latLng());
        }
    }
}
