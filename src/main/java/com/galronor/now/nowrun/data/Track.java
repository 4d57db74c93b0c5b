/*
 * Stores a training's recorded points in the "track" table through an ORMLite DAO and derives
 * route, distance, laps and chart series from them. Reads go through getTrackTrack, which returns
 * one training's points ordered by generated id, so insertion order is route order; getTrack and
 * distanceTrack rely on that, as do getLapsos and the chart methods when given its result. A
 * failed query yields an empty list and a failed single insert is only printed, so callers see no
 * exception there. The bulk insert instead lets SQLException reach the caller.
 */
package com.galronor.now.nowrun.data;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.github.mikephil.charting.data.Entry;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Un punto del recorrido de un entrenamiento, guardado en el orden en que se tomó.
 */
@DatabaseTable(tableName = "track")
public class Track {
    /**
     * Given by the database on create; a Track read back carries the stored value.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * The training the point belongs to; every query here filters on this column.
     */
    @DatabaseField(columnName = "idEntreno")
    public int idEntreno;

    @Expose
    @DatabaseField(columnName = "latitud")
    public double latitud;
    @Expose
    @DatabaseField(columnName = "longitud")
    public double longitud;
    @Expose
    @DatabaseField(columnName = "altitud")
    public double altitud;
    /** m/s. */
    @Expose
    @DatabaseField(columnName = "velocidad")
    public float velocidad;
    /**
     * Time of the fix in ms as Location.getTime gives it; laps and chart x values use only
     * differences of it.
     */
    @Expose
    @DatabaseField(columnName = "tiempo")
    public long tiempo;
    /** Nivel de cobertura de la red (0 a 4), o -1 si no se midió. */
    @Expose
    @DatabaseField(columnName = "cobertura")
    public int cobertura = -1;

    /**
     * No-argument constructor for ORMLite to build rows when reading.
     */
    public Track() {
    }

    /**
     * Copies position, altitude, speed and time out of the Location; id stays 0 so the database
     * assigns one on create.
     */
    public Track(int idEntreno, Location location, int cobertura) {
        this.idEntreno = idEntreno;
        this.latitud = location.getLatitude();
        this.longitud = location.getLongitude();
        this.altitud = location.getAltitude();
        this.velocidad = location.getSpeed();
        this.tiempo = location.getTime();
        this.cobertura = cobertura;
    }

    /**
     * Gets the DAO from the helper OpenHelperManager holds for the class; every method here passes
     * NowRunDbHelper.
     */
    public static Dao<Track, Integer> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(Track.class);
    }

    /** Los puntos del entrenamiento, en el orden en que se tomaron. */
    public static List<Track> getTrackTrack(Context context, int idEntreno) {
        try {
            // Ascending id makes the list follow insertion order; on SQLException the empty list
            // means no route and a distance of 0.
            return getDao(context, NowRunDbHelper.class).queryBuilder().orderBy("id", true).where().eq("idEntreno", idEntreno).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Las posiciones del entrenamiento, en el orden en que se tomaron. */
    public static List<LatLng> getTrack(Context context, int idEntreno) {
        List<LatLng> route = new ArrayList<>();
        for (Track track : getTrackTrack(context, idEntreno)) {
            route.add(new LatLng(track.latitud, track.longitud));
        }
        return route;
    }

    /** Metros recorridos de punto a punto. */
    public static float distanceTrack(Context context, int idEntreno) {
        List<Track> tracks = getTrackTrack(context, idEntreno);
        float distance = 0;
        // Location.distanceBetween writes the distance into element 0 of this array, reused for
        // every pair.
        float[] result = new float[1];
        // Sums the distance of each consecutive pair; with 0 or 1 point the loop never runs and
        // the result is 0. Points 120 m and then 80 m apart give 200.
        for (int i = 1; i < tracks.size(); i++) {
            Location.distanceBetween(tracks.get(i - 1).latitud, tracks.get(i - 1).longitud, tracks.get(i).latitud, tracks.get(i).longitud, result);
            distance += result[0];
        }
        return distance;
    }

    public static void insertarTrack(Context context, int idEntreno, Location location) {
        // Stores the point with coverage -1, the value for not measured.
        insertarTrack(context, idEntreno, location, -1);
    }

    public static void insertarTrack(Context context, int idEntreno, Location location, int cobertura) {
        try {
            // A failed insert is printed and not rethrown, so the caller gets no signal.
            getDao(context, NowRunDbHelper.class).create(new Track(idEntreno, location, cobertura));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Guarda los puntos dados como los del entrenamiento idEntreno. */
    public static void insertarTrack(Context context, int idEntreno, List<Track> tracks) throws SQLException {
        Dao<Track, Integer> dao = getDao(context, NowRunDbHelper.class);
        for (Track track : tracks) {
            // Id 0 makes the database give each point a new id, so points taken from another
            // training are stored as new rows; this also changes the objects in the given list.
            track.id = 0;
            track.idEntreno = idEntreno;
            dao.create(track);
        }
    }

    /**
     * Divide el recorrido en vueltas de la longitud dada: metros (por distancia) o segundos (por
     * duración). Cada vuelta lleva su velocidad (km/h o mi/h), su ritmo y su desnivel negativo
     * (lowerBound) y positivo (upperBound), en metros.
     */
    public static List<PaceEntry> getLapsos(List<Track> tracks, Context context, Constants.MeasureType type, long length, int idEntreno, boolean kilometros) {
        List<PaceEntry> lapsos = new ArrayList<>();
        if (tracks.isEmpty()) return lapsos;
        float[] result = new float[1];
        float lapDistance = 0, totalDistance = 0;
        double descent = 0, ascent = 0;
        // start anchors the lap boundaries of the duration type; lapStart is when the current lap
        // began, for its speed and pace.
        long start = tracks.get(0).tiempo, lapStart = start;
        for (int i = 1; i < tracks.size(); i++) {
            Track from = tracks.get(i - 1), to = tracks.get(i);
            Location.distanceBetween(from.latitud, from.longitud, to.latitud, to.longitud, result);
            lapDistance += result[0];
            totalDistance += result[0];
            // Climbs and drops between points are summed apart and reset with each lap.
            double climb = to.altitud - from.altitud;
            if (climb > 0) ascent += climb;
            else descent -= climb;
            // Lap n closes when the running total reaches n times length: with 1000 m, the point
            // taking the total from 990 to 1010 m closes lap 1, the next closes at 2000. For
            // duration, length is seconds, hence the factor 1000 against ms. At most one lap
            // closes per point, even when a gap jumps past several boundaries.
            boolean lapDone = type == Constants.MeasureType.DISTANCIA ? totalDistance >= (lapsos.size() + 1) * length
                    : to.tiempo - start >= (lapsos.size() + 1) * length * 1000;
            // The last point always closes a lap, so a shorter remainder becomes a final partial
            // lap.
            if (lapDone || i == tracks.size() - 1) {
                // At least 1 ms, so two points with the same time never make the speed divide by
                // zero.
                long lapTime = Math.max(1, to.tiempo - lapStart);
                PaceEntry lapso = new PaceEntry();
                // The label is the total distance at the lap's end with one decimal, in km or
                // miles of 1609.3472 m, or the whole minutes since the start: 150000 ms gives "2
                // min".
                lapso.label = type == Constants.MeasureType.DISTANCIA
                        ? String.format("%.1f %s", totalDistance / (kilometros ? 1000f : 1609.3472f), kilometros ? "km" : "mi")
                        : ((to.tiempo - start) / 60000) + " min";
                // Metres per second times 3.6 gives km/h, times 2.2369363 mi/h: 1000 m in 300000
                // ms is 3.33 m/s, so 12 km/h.
                lapso.speed = lapDistance / (lapTime / 1000f) * (kilometros ? 3.6f : 2.2369363f);
                lapso.pace = TrainingUtils.formatPace(kilometros, lapTime / 60000f, lapDistance);
                // The cast drops the fraction, so 12.9 m of drop is stored as 12.
                lapso.lowerBound = (int) descent;
                lapso.upperBound = (int) ascent;
                lapsos.add(lapso);
                // The next lap starts at this point's time, so no time between laps is lost.
                lapStart = to.tiempo;
                lapDistance = 0;
                descent = 0;
                ascent = 0;
            }
        }
        return lapsos;
    }

    /** La velocidad de cada punto (km/h o mi/h) frente a los minutos desde el inicio. */
    public static List<Entry> valuesVelocidad(List<Track> tracks, TrackSummary summary, Context context, int idEntreno, boolean kilometros) {
        List<Entry> values = new ArrayList<>();
        for (Track track : tracks) {
            // x is minutes since the first point of the given list, y the stored m/s scaled as in
            // the laps; an empty list gives no entries.
            values.add(new Entry((track.tiempo - tracks.get(0).tiempo) / 60000f, track.velocidad * (kilometros ? 3.6f : 2.2369363f)));
        }
        return values;
    }

    /** La altitud de cada punto frente a los minutos desde el inicio. */
    public static List<Entry> valuesAltitud(List<Track> tracks, Context context, int idEntreno) {
        List<Entry> values = new ArrayList<>();
        for (Track track : tracks) {
            // Altitude keeps the metres Location gives, cast to float for the chart.
            values.add(new Entry((track.tiempo - tracks.get(0).tiempo) / 60000f, (float) track.altitud));
        }
        return values;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    public double getAltitude() {
        return altitud;
    }

    public float getSpeed() {
        return velocidad;
    }

    /** La hora del punto en el formato de GPX (UTC). */
    public String getTimeFormat() {
        // A new formatter per call keeps it unshared between threads; Locale.US keeps ASCII digits
        // whatever the device locale, and the UTC zone matches the literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(tiempo));
    }

    public int getTipoCobertura() {
        return cobertura;
    }

    public boolean isCobertura() {
        // Levels above 0 count; 0 and the -1 of an unmeasured point do not.
        return cobertura > 0;
    }
}
