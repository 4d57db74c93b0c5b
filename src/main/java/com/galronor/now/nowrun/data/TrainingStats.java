package com.galronor.now.nowrun.data;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;

/**
 * Modelo para el uso de los valores estadísticos de un entrenamiento.
 */
@DatabaseTable(tableName = "estadisticas_consumos_entrenos")
public class TrainingStats {

	// Identificador del entreno
    @DatabaseField(id = true)
    private long trainingId;
    // Frecuencia especificada por el usuario
    @DatabaseField
    private int frequency;
	// Nivel de batería en la última actualización
    @DatabaseField
    private int consumption;
    // Momento de creación de las estadísticas
    @DatabaseField
    private long createdAt;
    // Momento de la última actualización
    @DatabaseField
    private long updatedAt;
    // Nivel de batería inicial
    @DatabaseField
    private int energy;

    public TrainingStats() {
        // ormlite recomienda un constructor vacío
    }

    /**
     * Constructor desde variables
     * @param trainingId     Identificador del entreno
     * @param freq           Frecuencia especificada por el usuario
     * @param conf           Nivel de batería inicial
     * @param date           Momento de creación
     */
    private TrainingStats(int trainingId, int freq, int conf, long date) {
        // consumption and updatedAt stay 0 until updateStats runs.
        this.trainingId  = trainingId;
        this.frequency   = freq;
        // energy holds the battery level at creation time.
        this.energy      = conf;
        this.createdAt   = date;
    }

    /**
     * Invierte el indicador de frecuencia recibido (1 y 5, 2 y 4);
     * cualquier otro valor devuelve 3.
     */
    public static int decodeFrequency(int received) {

        // 3 maps to itself, and so does any value outside 1 to 5. Example: 2 gives 4, and 5 gives
        // 1.
        int frequency = 3;
        Log.d("ooo", "Estad\u00edstica NO V\u00c1LIDA: " + received);

        switch (received) {
            case 1:
                frequency = 5;
                break;
            case 2:
                frequency = 4;
                break;
            case 4:
                frequency = 2;
                break;
            case 5:
                frequency = 1;
            	break;
        }

        return frequency;
    }
    
    /**
     * Registra las estadísticas.
     */
    public static void recordStats(Context context) {

        // Obtenemos los datos del entreno
        int trainingNumber = TrainingUtils.getTrainingNumber(context);
        // The value is stored as a long and cast to int. When it is missing, the default is 1.
        int frequency = (int)ApplicationApp.getPreferences().getLong("preferences.nowrun.entreno.frecuencia", 1);

        // Mapeamos valores específicos a los indicadores 1-5; cualquier otro valor se trata como 1
        switch (frequency) {
            case 1:
                frequency = 1;
                break;
            case 30:
                frequency = 2;
                break;
            case 60:
                frequency = 3;
                break;
            case 180:
                frequency = 4;
                break;
            case 300:
                frequency = 5;
                break;
            default:
                frequency = 1;
                break;
        }

        // The int training number becomes the long key.
        final TrainingStats stats = new TrainingStats(trainingNumber, frequency,
                Utility.getBatteryLevel(context), System.currentTimeMillis());
        // createOrUpdate means recording again for the same training replaces the row. That resets
        // consumption and updatedAt to 0.
        stats.save(context);
    }

    /**
     * Actualiza un TrainingStats concreto.
     */
    public static void updateStats(Context context) {

        try {
            // Buscamos las estadísticas asociadas al entreno actual
            final Dao<TrainingStats, Long> helper = getDao(context);
            final long id = TrainingUtils.getTrainingNumber(context);
            // Nothing happens if recordStats never ran for this training.
            final TrainingStats stats = helper.queryForId(id);

            if (stats != null) {
                stats.consumption = Utility.getBatteryLevel(context);
                stats.updatedAt = System.currentTimeMillis();

                // Actualizamos en base de datos
                stats.save(context);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }        
    }

    /** 
     * Almacena o actualiza los valores en base de datos. 
     */
    private void save(Context context) {

        try {
            // The row is matched on trainingId.
            getDao(context).createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** 
     * Devuelve el Dao para acceder a TrainingStats. 
     */
    private static Dao<TrainingStats, Long> getDao(Context context) throws SQLException {
        return OpenHelperManager.getHelper(context, NowRunDbHelper.class).getDao(TrainingStats.class);
    }
}
