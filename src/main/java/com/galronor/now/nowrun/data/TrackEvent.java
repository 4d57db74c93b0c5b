/*
 * Persists location samples in an ORMLite table keyed by timestamp, each with its modality id,
 * precision, battery level and whether it has been sent. Callers save samples, read the unsent
 * ones in timestamp order and mark each one as sent by its timestamp. A modality's path can be
 * read back as a list of map coordinates. Unlike the banner classes, every database method here
 * throws SQLException to the caller.
 */
package com.galronor.now.nowrun.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "track_evento")
public class TrackEvent {
    /**
     * The timestamp is the primary key, so saving a second sample with the same timestamp
     * overwrites the first.
     */
    @DatabaseField(columnName = "timeStamp", id = true)
    public long timeStamp;

    @DatabaseField(columnName = "idModalidad")
    public int modalityId;

    /**
     * Defaults to true for rows built with the no-argument constructor; the full constructor sets
     * it explicitly, and getUnsent returns only rows where it is false.
     */
    @DatabaseField(columnName = "enviado")
    public boolean sent = true;

    @DatabaseField(columnName = "d")
    public double latitude;
    @DatabaseField(columnName = "e")
    public double longitude;
    @DatabaseField(columnName = "f")
    public float precision;
    @DatabaseField(columnName = "g")
    public int battery;

    public TrackEvent() {
    }

    public TrackEvent(long timeStamp, int modalityId, double latitude, double longitude, float precision, int battery, boolean sent) {
        this.timeStamp = timeStamp;
        this.modalityId = modalityId;
        this.sent = sent;
        this.latitude = latitude;
        this.longitude = longitude;
        this.precision = precision;
        this.battery = battery;
    }

    private static Dao<TrackEvent, Long> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(TrackEvent.class);
    }

    public static List<LatLng> getLatLngsByModality(Context context, int idModality) throws SQLException {
        // Ascending timestamp order gives the coordinates in the order they were recorded; a
        // modality with no rows gives an empty list.
        List<TrackEvent> trackEvents = getDao(context, NowRunDbHelper.class).queryBuilder().orderBy("timeStamp", true).where().eq("idModalidad", idModality).query();
        ArrayList<LatLng> res = new ArrayList<>();
        for (TrackEvent te : trackEvents)
            res.add(new LatLng(te.latitude, te.longitude));
        return res;
    }

    public final void save(Context context) throws SQLException {
        getDao(context, NowRunDbHelper.class).createOrUpdate(this);
    }

    public static void markAsSent(Context context, long pTimeStamp) throws SQLException {
        Dao<TrackEvent, Long> dao = getDao(context, NowRunDbHelper.class);
        // The timestamp must already be stored, because queryForId gives null otherwise and the
        // next line then throws NullPointerException.
        TrackEvent trackEvent = dao.queryForId(pTimeStamp);
        trackEvent.sent = true;
        dao.createOrUpdate(trackEvent);
    }

    public static List<TrackEvent> getUnsent(Context context) throws SQLException {
        return getDao(context, NowRunDbHelper.class).queryBuilder().orderBy("timeStamp", true).where().eq("enviado", false).query();
    }
}
