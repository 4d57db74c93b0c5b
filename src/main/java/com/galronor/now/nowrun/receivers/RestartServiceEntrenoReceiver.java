/*
 * When its broadcast arrives, the stored training frequency chooses between two training location
 * services. The chosen service is started only if a training is in progress and that service is
 * not already running. A frequency that was never stored reads as 1.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientos;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientosMas;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

/**
 * Restarts the training location service when a training is in progress and the service is not running.
 */
public class RestartServiceEntrenoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long frecuencia = PreferencesManager.getInstance(context).preferences
                .getLong("preferences.nowrun.entreno.frecuencia", 1L);
        // Exactly 1, including the default, selects LocalizacionServiceEntrenamientos. Any other
        // value, for example 5, selects LocalizacionServiceEntrenamientosMas.
        if (frecuencia == 1){
            if (TrainingUtils.isTrainingInProgress(context)) {
                if (!Utility.isServiceRunning(context, LocalizacionServiceEntrenamientos.class)) {
                    // Started with the application context rather than the receiver's context.
                    context.startService(new Intent(context.getApplicationContext(), LocalizacionServiceEntrenamientos.class));
                }
            }
        } else {
            if (TrainingUtils.isTrainingInProgress(context)) {
                if (!Utility.isServiceRunning(context, LocalizacionServiceEntrenamientosMas.class)) {
                    context.startService(new Intent(context.getApplicationContext(), LocalizacionServiceEntrenamientosMas.class));
                }
            }
        }
    }
}
