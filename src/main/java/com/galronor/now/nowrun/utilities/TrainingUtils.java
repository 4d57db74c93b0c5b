/*
 * Keeps the state of a live training in shared preferences: whether it runs or is paused,
 * accumulated pause and moving times, the last saved point, and the training number and name. Pace
 * and distance helpers serve the display. resetTraining ends a training by closing any open timing
 * segments, stopping it and setting flags. clearTraining then prepares for the next one by zeroing
 * totals and advancing the training number. A last point of latitude 0 stands for no point
 * throughout.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TrainingUtils {
    /**
     * Location.distanceBetween writes the distance in metres to index 0; the array has room for
     * the two bearings it may also write.
     */
    public static float distanceBetween(LatLng origin, LatLng destination) {
        float[] resultFloat = new float[3];
        Location.distanceBetween(origin.latitude, origin.longitude, destination.latitude, destination.longitude, resultFloat);
        return resultFloat[0];
    }

    /**
     * Divides partialTime by the distance in kilometres or miles (0.00062137 miles per metre),
     * then splits the result into its whole part and sixtieths. For example, 5.5 over 1000 m
     * metric gives "05:30". Zero distance returns "00:00" and avoids dividing by zero.
     */
    public static String formatPace(boolean metricUnits, float partialTime, float distance) {
        if (((double) distance) == 0.0d) {
            return "00:00";
        }
        float result = partialTime / (metricUnits ? distance / 1000.0f : distance * 0.00062137f);
        int hours = (int) result;
        int min = (int) ((result - ((float) hours)) * 60.0f);
        StringBuilder sb = new StringBuilder();
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(hours));
        sb.append(":");
        // Pads single-digit minutes, so 5 becomes "05"; hours are padded only below 10.
        if (String.valueOf(min).length() != 2) {
            sb.append("0");
        }
        sb.append(String.valueOf(min));
        return sb.toString();
    }

    /**
     * Coordinates are stored as strings and parsed back by getLastPoint.
     */
    public static void saveLastPoint(Context context, Location last) {
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.lastpointentreno.latitud", "" + last.getLatitude()).commit();
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.lastpointentreno.longitud", "" + last.getLongitude()).commit();
    }

    /**
     * Notifies the server that the followed participant started ("inicio") or finished ("final").
     * No listener is assigned.
     */
    public static void sendTrainingState(Context context, boolean starting) {
        RequestManager.getRequestQueue(context).add(new GsonRequest<>(Constants.Endpoints.NotifyTraining.url, new String[]{"id_participante_seguido", "accion"}, new String[]{Utility.getParticipantId(context), starting ? "inicio" : "final"}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
        }.getType()));
    }

    public static boolean isTrainingInProgress(Context context) {
        return PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.entreno.en_curso", false);
    }

    public static boolean isPaused(Context context) {
        return PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.entreno.pausado", false);
    }

    public static boolean isFarFromLastPoint(Context context, Location location) {
        LatLng latLng = getLastPoint(context);
        // A latitude of 0 means no stored point, as written by clearLastPoint, so any location
        // counts as far.
        if (latLng.latitude == 0.0d) {
            return true;
        }
        float[] resultFloat = new float[3];
        Location.distanceBetween(latLng.latitude, latLng.longitude, location.getLatitude(), location.getLongitude(), resultFloat);
        // A location counts as far only when it is more than 50 m from the stored point.
        return resultFloat[0] > 50.0f;
    }

    public static void updatePausedTime(Context context) {
        // Adds the time since the pause began to the running pause total. A total of 60000 ms with
        // a pause started 30000 ms ago becomes 90000 ms.
        PreferencesManager.getInstance(context).editor.putLong("preferences.nowrun.entreno.pausa", (System.currentTimeMillis() - PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.pausa_inicio", 0)) + PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.pausa", 0)).commit();
    }

    public static boolean isResetRequested(Context context) {
        return PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.entreno.reset", false);
    }

    /**
     * Order matters: an open pause and a running moving-time segment are closed before stopping,
     * and then the reset flag is set while the running and paused flags are cleared.
     */
    public static void resetTraining(Context context) {
        NotificationHelper.cancelNotification(context, 9696);
        Location origin = new Location("");
        origin.setLatitude(0.0d);
        origin.setLongitude(0.0d);
        saveLastPoint(context, origin);
        if (isPaused(context)) {
            updatePausedTime(context);
        }
        if (PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)) {
            // Adds the open moving segment to the total. A missing start time defaults to now and
            // adds about 0.
            PreferencesManager.getInstance(context).editor.putLong("preferences.nowrun.entreno.tiempo_movimiento", (System.currentTimeMillis() - PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.movimiento_", System.currentTimeMillis())) + PreferencesManager.getPreferences(context).getLong("preferences.nowrun.entreno.tiempo_movimiento", 0)).commit();
            PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.entreno.tiempo_positivo", false).commit();
        }
        Training.stopTraining(context, getTrainingNumber(context), ApplicationApp.getSettings().getBoolean("key_comprobar_cobertura", false));
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.entreno.reset", true).commit();
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.entreno.pausado", false).commit();
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.entreno.en_curso", false).commit();
        clearLastPoint(context);
        Training.updateElevation(context);
    }

    /**
     * Without a stored name, one is generated from today's date as yyMMdd, an underscore and the
     * current training number.
     */
    public static String getTrainingName(Context context) {
        String trainingName = PreferencesManager.getPreferences(context).getString("preferences.nowrun.entreno.nombre", null);
        if (trainingName == null) {
            return new SimpleDateFormat("yyMMdd").format(new Date()) + "_" + getTrainingNumber(context);
        }
        return trainingName;
    }

    public static void clearTraining(Context context) {
        // Writing null removes the name, so getTrainingName generates one for the next training.
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.nombre", null).commit();
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.entreno.reset", false).commit();
        PreferencesManager.getInstance(context).editor.putLong("preferences.nowrun.entreno.tiempo_movimiento", 0).commit();
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.entreno.tiempo_positivo", false).commit();
        // Advancing the number makes generated names and training numbers differ between
        // trainings.
        incrementTrainingNumber(context);
        ElevationHelper.resetElevation(context);
        clearLastPoint(context);
    }

    public static int getTrainingNumber(Context context) {
        // Defaults to 1 before any training has been cleared.
        return PreferencesManager.getPreferences(context).getInt("preferences.nowrun.entreno.actual", 1);
    }

    public static void clearLastPoint(Context context) {
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.lastpointentreno.latitud", "0").commit();
        PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.entreno.lastpointentreno.longitud", "0").commit();
    }

    public static boolean hasGpxFile(Context context) {
        return PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.entreno.uri_gpx_file", null) != null;
    }

    private static void incrementTrainingNumber(Context context) {
        // From an empty store, the first call saves 2.
        PreferencesManager.getInstance(context).editor.putInt("preferences.nowrun.entreno.actual", PreferencesManager.getPreferences(context).getInt("preferences.nowrun.entreno.actual", 1) + 1).commit();
    }

    private static LatLng getLastPoint(Context context) {
        // Missing coordinates default to "0", which callers read as no point.
        return new LatLng(Double.parseDouble(PreferencesManager.getPreferences(context).getString("preferences.nowrun.entreno.lastpointentreno.latitud", "0")), Double.parseDouble(PreferencesManager.getPreferences(context).getString("preferences.nowrun.entreno.lastpointentreno.longitud", "0")));
    }
}
