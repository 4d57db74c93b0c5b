/*
 * Tracks accumulated climb and descent during a training, keeping three doubles as strings in
 * shared preferences: total gain, total loss and the last altitude used as a reference. Each new
 * altitude reading goes through updateElevation, which compares it to the stored reference.
 * resetElevation restores the starting state before a new training.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.galronor.now.nowrun.dao.PreferencesManager;

public final class ElevationHelper {
    public static double getPositiveElevation(Context context) {
        return Double.parseDouble(PreferencesManager.getPreferences(context).getString("preferences.nowrun.entreno.desnivel.positivo_new", "0"));
    }

    /**
     * A reading of exactly 0.0 is discarded without touching any stored value.
     */
    public static void updateElevation(Context context, double newAltitude) {
        double lastAltitude = getLastAltitude(context);
        if (newAltitude != 0.0d) {
            // A stored last altitude of -1 means no reference exists yet, so the first reading is
            // only saved.
            if (lastAltitude != -1.0d) {
                double difference = newAltitude - lastAltitude;
                double absDifference = Math.abs(difference);
                // Changes below 5 m are ignored and the last altitude is kept
                if (absDifference >= 5.0d) {
                    if (difference > 0.0d) {
                        savePositiveElevation(context, getPositiveElevation(context) + absDifference);
                    } else if (difference < 0.0d) {
                        saveNegativeElevation(context, getNegativeElevation(context) + absDifference);
                    }
                } else {
                    return;
                }
            }
            // Reached on the first reading or after a counted change. For example, 100 then 107
            // adds 7 to the gain and makes 107 the new reference.
            saveLastAltitude(context, newAltitude);
        }
    }

    public static double getNegativeElevation(Context context) {
        return Double.parseDouble(PreferencesManager.getPreferences(context).getString("preferences.nowrun.entreno.desnivel.negativo_new", "0"));
    }

    private static void saveLastAltitude(Context context, double value) {
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.desnivel.last_altitude_new", String.valueOf(value)).commit();
    }

    /**
     * Sets the -1 marker so the next reading becomes the reference without being counted, and
     * zeroes both totals.
     */
    public static void resetElevation(Context context) {
        saveLastAltitude(context, -1.0d);
        savePositiveElevation(context, 0.0d);
        saveNegativeElevation(context, 0.0d);
    }

    private static void savePositiveElevation(Context context, double value) {
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.desnivel.positivo_new", String.valueOf(value)).commit();
    }

    private static double getLastAltitude(Context context) {
        return Double.valueOf(PreferencesManager.getPreferences(context).getString("preferences.nowrun.entreno.desnivel.last_altitude_new", "-1")).doubleValue();
    }

    private static void saveNegativeElevation(Context context, double value) {
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.desnivel.negativo_new", String.valueOf(value)).commit();
    }
}
