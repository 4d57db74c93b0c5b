package com.galronor.now.nowrun.data;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.utilities.DriveHelper;
import com.galronor.now.nowrun.utilities.ElevationHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Modelo que encapsula los datos de un entrenamiento
 *
 */
@DatabaseTable(tableName = "entreno")
public class Training {

    /**
     * One instance shared by every caller. SimpleDateFormat is not thread-safe, so concurrent use
     * needs outside synchronization.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    // Número identficador del entrenamiento
    @DatabaseField(id = true, unique = true)
    public int trainingId;
    // Nombre deseado de la sesión de entrenamiento
    @DatabaseField
    public String location;
    // Momento de inicio de la sesión de entrenamiento
    @DatabaseField(columnName = "inicio")
    public long startTime;
    // Momento de fin de la sesión de entrenamiento
    @DatabaseField(columnName = "fin")
    public long endTime;
    // Tiempo total incluyendo paradas en milisegundos
    @DatabaseField
    long totalTime;
    // Tiempo total excluyendo paradas en milisegundos
    @DatabaseField
    long movingTime;
    // Distancia recorrida durante la sesión de entrenamiento
    @DatabaseField
    public float distance;
    // Si la sesión de entrenamiento ha sido guardada
    @DatabaseField(columnName = "guardado")
    private boolean saved;
    // Metros negativos
    @DatabaseField
    public int descent;
    // Metros positivos
    @DatabaseField
    public int ascent;
    // Si la sesión ha finalizado
    @DatabaseField
	private int finished;
    // Nota del entrenamiento
    @DatabaseField
    public String note;
    // Momento de la última actualización a la sesión
    @DatabaseField
    public long updateTime;

    /**
     * All fields keep Java defaults until ORMLite fills them from the row: endTime 0, saved false,
     * finished 0.
     */
    public Training() {
        // Clase recomendada por ormlite
    }

    /** Constructor para la creación de un entreno
     * @param id el ide del entreno*/
    private Training(int id, String location, long startTime, long updateTime) {
        this.trainingId = id;
        this.location = location;
        this.startTime = startTime;
        // An endTime of -1 marks a session that has not ended. getUnsaved skips rows whose fin is
        // -1. saved and finished stay false and 0 here.
        endTime = -1;
        totalTime = 0;
        movingTime = 0;
        this.updateTime = updateTime;
    }
    
    /**
     * Constructor para un entreno existente.
     * @param id        El identificador del entrenamiento
     * @param location  Nombre deseado de la sesión de entrenamiento
     * @param startTime Momento de inicio
     * @param endTime   Momento de fin
     * @param distance  Distancia recorrida durante la sesión
     * @param totalTime Tiempo total incluyendo paradas
     * @param movingTime Tiempo total excluyendo paradas
     * @param descent Metros negativos
     * @param ascent Metros positivos
     * @param note Nota del entrenamiento
     * @param finished Si la sesión ha finalizado
     * @param updateTime Fecha de la última actualización
     */
    public Training(int id, String location, long startTime, long endTime, float distance,
                    long totalTime, long movingTime, int descent, int ascent, String note, boolean finished, long updateTime) {
        this.trainingId = id;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.distance = distance;
        this.totalTime = totalTime;
        this.movingTime = movingTime;
        // A training built from known values always starts as saved.
        this.saved = true;
        this.descent = descent;
        this.ascent = ascent;
        // finished is stored as 1 or 0, and isFinished only accepts 1.
        this.finished = finished? 1 : 0;
        this.note = note;
        this.updateTime = updateTime;
    }

    /**
     * Crea y devuelve el DAO para la base de datos y
     * modelo correspondientes
     */
    public static Dao<Training, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> cls) throws SQLException {
        // The helper class passed in decides which database the DAO works on.
        return OpenHelperManager.getHelper(context, cls).getDao(Training.class);
    }

    public final boolean isFinished(){
        return finished == 1;
    }


    /**
     * Devuelve un objeto TrackSummary con la información
     * de este entrenamiento y el seguimiento del usuario.
     */
    public static TrackSummary loadSummary(Context context, int trainingId) {
        Training training = null;
        List<Track> track = null;
        long totalTime;
        long movingTime;
        // Both counters start at 1, so the divisions at the end never divide by zero. movingPoints
        // is then one more than the number of points with speed above 0, and it is capped to
        // trackSize before returning.
        int trackSize = 1;
        int movingPoints = 1;
        float distance;
        LatLng northeast = null;
        LatLng southwest = null;
        // These are sentinels that the first real point replaces. Speeds start at -10000 and
        // 10000, and altitudes at -10000 and 10000.
        float maxSpeed = -10000;
        float minSpeed = 10000;
        float avgSpeed = 0;
        float avgMovingSpeed = 0;
        double maxAltitude = -10000;
        double minAltitude = 10000;
        try {
            training = getDao(context, NowRunDbHelper.class).queryForId(trainingId);
            // A missing training, or one with no points, gives the default empty summary.
            if ((training == null) || (Track.getTrack(context, training.trainingId).size() == 0)) {
                return new TrackSummary();
            }
            track    = Track.getDao(context, NowRunDbHelper.class).queryForEq("idEntreno", trainingId);
            trackSize = track.size();

            // Búsqueda de máximo y mínimo de latitud y longitud

            double maxLatitude = 0, minLatitude = 0;
            double maxLongitude = 0, minLongitude = 0;

            for (int i = 0; i < trackSize; i++) {
                Track p = track.get(i);

                // An altitude of 0 is ignored for the minimum but still counts for the maximum.
                if (p.getAltitude() < minAltitude && p.getAltitude() != 0)
                    minAltitude = p.getAltitude();
                if (p.getAltitude() > maxAltitude)
                    maxAltitude = p.getAltitude();
                if (p.getSpeed() > maxSpeed)
                    maxSpeed = p.getSpeed();
                if (p.getSpeed() < minSpeed)
                    minSpeed = p.getSpeed();
                avgSpeed += p.getSpeed();
                // Only points with speed above 0 feed the moving average.
                if (p.getSpeed() > 0) {
                    avgMovingSpeed += p.getSpeed();
                    movingPoints++;
                }
                if (p.getLatitud() > maxLatitude || maxLatitude == 0) {
                    maxLatitude = p.getLatitud();
                }
                if (p.getLongitud() > maxLongitude || maxLongitude == 0) {
                    maxLongitude = p.getLongitud();
                }

                if (p.getLatitud() < minLatitude || minLatitude == 0) {
                    minLatitude = p.getLatitud();
                }
                if (p.getLongitud() < minLongitude || minLongitude == 0) {
                    minLongitude = p.getLongitud();
                }
            }

            // Si la mayor velocidad supera tres veces la media en movimiento,
            // se toma como máxima la mayor velocidad inferior a la mitad de ella.

            if (maxSpeed/3 > avgMovingSpeed/movingPoints) {
                float s = 0;
                for (int i = 0; i < trackSize; i++) {
                    Track p = track.get(i);
                    if (p.getSpeed() > s && p.getSpeed() < maxSpeed/2)
                        s = p.getSpeed();
                }
                maxSpeed = s;
            }

            // If no point had a nonzero altitude, the minimum is reported as 0.
            if (minAltitude == 10000)
                minAltitude = 0;

            // Creación de las esquinas del área recorrida
            northeast = new LatLng(maxLatitude, maxLongitude);
            southwest = new LatLng(minLatitude, minLongitude);
            // The distance comes from Track.distanceTrack and is not summed from this loop.
            distance  = Track.distanceTrack(context, trainingId);
        } catch (SQLException e) {
            e.printStackTrace();
            // If the database fails, the summary is the default empty one, as for a missing
            // training.
            return new TrackSummary();
        }

        // While this training is running, elapsed time is counted up to now, less the pause
        // stored in preferences. Any other training gives the times stored when it ended.
        boolean running = TrainingUtils.isTrainingInProgress(context) && trainingId == TrainingUtils.getTrainingNumber(context);
        if (running){
            totalTime = System.currentTimeMillis() - training.startTime -
                    (PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.pausa", 0));
        }
        else{
            totalTime = training.totalTime;
        }

        // While paused, the current pause, counted from pausa_inicio, is subtracted as well.
        if (running && TrainingUtils.isPaused(context)){
            totalTime -= (System.currentTimeMillis() - PreferencesManager.getPreferences(context)
                    .getLong("preferences.nowrun.entreno.pausa_inicio", 0));
        }

        // While running, moving time is the stored total plus the current stretch since
        // movimiento_, added only when tiempo_positivo is set. After the end, the saved movingTime
        // is used.
        if (running) {
            movingTime = PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.tiempo_movimiento", 0);

            if (PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)) {
                movingTime += (System.currentTimeMillis() -
                        PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.movimiento_", 0));
            }
        } else {
            movingTime = training.movingTime;
        }

        if (movingPoints > trackSize) {
            movingPoints = trackSize;
        }

        // trackSize is at least 1 here, because empty tracks returned earlier. The last latitude
        // and longitude come from the last stored point.
        return new TrackSummary(Track.getTrack(context, trainingId), trackSize, movingPoints, distance,
                totalTime, movingTime, maxSpeed, minSpeed, avgSpeed/trackSize, avgMovingSpeed/movingPoints, maxAltitude, minAltitude,
                track.get(track.size() - 1).getLatitud(),
                track.get(track.size() - 1).getLongitud(),
                northeast, southwest, training.updateTime);
    }

    /**
     * Actualiza los metros de ascenso y descenso del entrenamiento actual.
     */
    public static void updateElevation(Context context){
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            // This always works on the current training number from TrainingUtils, not on a
            // parameter.
            Training training = helper.queryForId(TrainingUtils.getTrainingNumber(context));
            if (training != null) {
                training.ascent = (int)ElevationHelper.getNegativeElevation(context);
                training.descent = (int)ElevationHelper.getPositiveElevation(context);
                helper.update(training);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Crea un nuevo entrenamiento con todos sus
     * campos iniciales.
     */
    public static void startTraining(Context context, int id, String location, long startTime) {
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            // Inserts a new row. Errors are only printed.
            helper.create(new Training(id, location, System.currentTimeMillis(), startTime));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finaliza el entrenamiento y guarda sus valores finales.
     */
    public static void stopTraining(Context context, int id, boolean finished) {
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            Training training = helper.queryForId(id);
            if (training != null) {
                // saved false together with a real endTime makes the row show up in getUnsaved.
                training.saved = false;
                training.endTime = System.currentTimeMillis();
                training.location = TrainingUtils.getTrainingName(context);
                training.totalTime = training.endTime - training.startTime -
                        (PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.pausa", 0));
                // Only the stored moving time is used; the current stretch is not added, unlike in
                // loadSummary.
                training.movingTime = PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.tiempo_movimiento", 0);
                training.distance = Track.distanceTrack(context, id);
                training.finished = finished? 1 : 0;
                helper.update(training);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cambia el nombre del entrenamiento: el que se usará al terminarlo y el de su fila.
     */
    public static void adjustTrainingName(Context context, int id, String name) {
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.nombre", name).commit();
        try {
            Dao<Training, Integer> helper = getDao(context, NowRunDbHelper.class);
            Training training = helper.queryForId(id);
            if (training != null) {
                training.location = name;
                helper.update(training);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sube el entrenamiento terminado a la copia de Drive del usuario, si tiene cuenta de Drive.
     */
    public static void saveTrackRemote(final Context context, int id) {
        final Training training = getById(context, id);
        if (training == null || !DriveHelper.hasDriveAccount(context)) return;
        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
                .setAccountName(PreferencesManager.getPreferences(context).getString("preferences.nowrun.drive_account", "")).build();
        client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(android.os.Bundle bundle) {
                DriveHelper.uploadToDrive(context, client, training);
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        });
        client.connect();
    }

    /**
     * Guarda o actualiza el valor del campo notas.
     */
    public static void setNote(Context context, Training training, String note) {
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            // The passed object is changed even if the update then fails.
            training.note = note;
            // Marking it saved removes it from getUnsaved.
            training.saved = true;
            helper.update(training);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Devuelve el historial de los entrenamientos ordenados por inicio.
     */
    public static List<Training> getAll(Context context) {
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            // Newest first, because the order on inicio is descending. On error the caller gets an
            // empty list.
            return helper.queryBuilder().orderBy("inicio", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Training>();
    }

    /** Obtiene toda la ruta que forma parte de un entreno. */
    public static List<LatLng> getRoute(Context context, int id) {
        return Track.getTrack(context, id);
    }

    /** Devuelve el entrenamiento que se corresponde al identificador suministrado. */
    public static Training getById(Context context, int id) {
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            // Null when no row has this id or when the query fails.
            return helper.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Obtiene los entrenamientos que aún no han sido guardados. */
    public static List<Training> getUnsaved(Context context) {
        try {
            Dao<Training, Integer> helper =
                    getDao(context, NowRunDbHelper.class);
            // Rows that are not saved and have ended (fin is not -1). Returns null on error,
            // unlike getAll.
            return helper
                    .queryBuilder()
                    .where()
                    .eq("guardado", false)
                    .and()
                    .not()
                    .eq("fin", -1)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Elimina todos los posicionamientos y entrenamientos existentes en la BD.
     */
    public static void deleteAll(Context context) {
        try {
            Dao<Training, Integer> trainingHelper =
                    getDao(context, NowRunDbHelper.class);
            Dao<Track, Integer> trackHelper =
                    Track.getDao(context, NowRunDbHelper.class);
            // Trainings are deleted before points. If the second delete fails, the trainings are
            // already gone.
            trainingHelper.delete(trainingHelper.queryForAll());
            trackHelper.delete(trackHelper.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Duración del entrenamiento en segundos, sin las pausas. */
    public final long getDuration() {
        return totalTime / 1000;
    }

    /** Devuelve la fecha en texto. */
    public final String getDateText() {
        // Uses the default time zone. A new formatter is built on every call.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        return date.format(c.getTime());
    }

    /** Devuelve la duración total del entrenamiento en texto. */
    public final String getDurationText() {
        // This uses raw endTime minus startTime, so pauses are included, unlike totalTime.
        // Example: 3725000 ms is 1 h 2 min 5 s and gives "01:02:05"; 65000 ms gives "01:05".
        long time = endTime - startTime;
        int seconds = (int)(time/1000) % 60;
        int minutes = (int)((time/(1000 * 60))%60);
        // Hours do not wrap, so they can go past 24.
        int hours   = (int)(time/(1000 * 60 * 60));
        String trainingTime = "";
        String zeroS = "";
        String zeroM = "";
        String zeroH = "";

        if (seconds < 10)
            zeroS = "0";
        if (minutes < 10)
            zeroM = "0";
        if (hours < 10)
            zeroH = "0";

        // Si las horas y los minutos son cero, solo se muestran los segundos.
        if (minutes == 0 && hours == 0) {
            trainingTime = zeroS + seconds;
        }
        else {
            if (hours == 0)
                trainingTime = zeroM + minutes + ":" + zeroS + seconds;
            else
                trainingTime = zeroH + hours + ":" + zeroM + minutes + ":" + zeroS + seconds;
        }
        return trainingTime;
    }
}
