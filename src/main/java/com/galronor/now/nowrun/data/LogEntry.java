package com.galronor.now.nowrun.data;

import android.content.Context;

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
import java.util.Locale;

/**
 * Modelo que encapsula los datos de un log.
 */
@DatabaseTable(tableName = "log")
public class LogEntry {
	
	/**
	 * The creation time in milliseconds is the key, so two entries created in the same millisecond
	 * share an id.
	 */
	@DatabaseField(id = true)
    private long timestamp;
    @DatabaseField
    private String message;
    
    public LogEntry() {
        // ormlite recomienda un constructor vacío
    }

    /** Constructor desde parametros. */
    public LogEntry(String message) {
        this.timestamp = System.currentTimeMillis();
        this.message = message;
    }

    /** Crea y devuelve el DAO para la base de datos y modelo correspondientes. */
    private static Dao<LogEntry, Long> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> cls) throws SQLException {
        return OpenHelperManager.getHelper(context, cls).getDao(LogEntry.class);
    }

    /** Devuelve la lista de logs. */
    public static List<LogEntry> getAllLogs(Context context) {
        try {
            Dao<LogEntry, Long> helper = getDao(context, NowRunDbHelper.class);
            return helper.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null on error.
        return null;
    }

    /** Guarda el estado de este objeto en base de datos. */
    public final void save(Context context) {
        try {
            Dao<LogEntry, Long> helper = getDao(context, NowRunDbHelper.class);
            // create, not createOrUpdate, so saving the same entry twice fails. Errors are only
            // printed.
            helper.create(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }        
    }

    /** Devuelve el mensaje de log en texto. */
    @Override
    public String toString() {
        // HH is 24-hour time. Only the time of day is shown, with no date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(timestamp)) + ":  " + message;
    }    
}
