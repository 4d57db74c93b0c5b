/*
 * Static helpers used across the app. They format times and numbers, read battery, GPS, network,
 * power and device state from Android system services, build map bounds and rotated bitmaps, and
 * read or write flags in the app's shared preferences through PreferencesManager. saveLocation and
 * computeSpeed share the last-location keys, so speed is measured against whichever position was
 * saved last. The role checks all derive from the stored participant identifier and the
 * organization flag, with two comparison values supplied by the native library loaded when the
 * class initialises.
 */
package com.galronor.now.nowrun.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utility {

    static {
        // Runs once, when the class initialises, before any native method can be called. If the
        // library cannot be loaded, initialising the class throws.
        System.loadLibrary("keys3");
    }

    /**
     * Supplied by the native library. isAdmin, isSpecialUser and getCountryCode Base64-decode this
     * value and compare it with the stored participant identifier.
     */
    public static native String getNativeKey1();

    public static native String getNativeKey2();

    public static float roundFloat (float value,int decimalPlace) {
        // Going through Float.toString rounds the short decimal form rather than the binary value,
        // so 2.675f at 2 places rounds HALF_UP to 2.68.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public static int randomInt(int min, int max) {
        // Both bounds are inclusive: min 1 and max 6 give nextInt(6), which is 0..5, plus 1, so
        // 1..6. If max is below min, nextInt receives a non-positive bound and throws.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * millis is epoch milliseconds, formatted in the device's default time zone. 0 is treated as "not
     * set", so the epoch instant itself is never formatted.
     */
    public static String formatTime(long millis) {
        if (millis == 0) {
            return "No time";
        }
        // HH is the 24-hour clock, so an afternoon instant prints like 13:05:09.
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss");
        return outputFormat.format(new Date(millis));
    }

    /**
     * Same rules as formatTime, but without seconds.
     */
    public static String formatShortTime(long millis) {
        if (millis == 0) {
            return "No time";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
        return outputFormat.format(new Date(millis));
    }

    public static String removeDiacritics(String source) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // removes each mark, so "canción" becomes "cancion".
        return Normalizer.normalize(source, Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    public static String stripAccents(String source) {
        // Same result as removeDiacritics; the + only removes runs of marks in one match.
        return Normalizer.normalize(source, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static int getBatteryLevel(Context ctx) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        int level;
        int scale;
        try {
            // Sticky broadcast: registering a null receiver returns the last battery status
            Intent batteryStatus = ctx.getApplicationContext().registerReceiver(null, filter);
            level = batteryStatus.getIntExtra("level", -1);
            scale = batteryStatus.getIntExtra("scale", -1);
        } catch (Exception e) {
            // A null sticky intent throws here, so it also reports 0.
            return 0;
        }
        // The percentage is truncated: level 45 on a scale of 50 gives 90.
        return (int) ((float) level / scale * 100.0F);
    }

    /**
     * Battery temperature in degrees Celsius from the sticky battery broadcast (which gives tenths
     * of a degree); 0 when it can't be read.
     */
    public static float getBatteryTemperature(Context ctx) {
        try {
            Intent batteryStatus = ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return batteryStatus.getIntExtra("temperature", 0) / 10f;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the "battery.capacity" average power from the platform's internal PowerProfile class
     * by reflection. If the constructor fails, powerProfile stays null, the invoke also throws,
     * and the result stays -1.
     */
    public static double getBatteryCapacity(Context context) {
        Object powerProfile = null;
        double batteryCapacity = -1;

        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    public static int getBatteryEnergy(Context context) {
        double capacity = Utility.getBatteryCapacity(context);
        int level = Utility.getBatteryLevel(context);
        // Capacity scaled by the charge percentage: 3000 at 45% gives 1350.
        return (int) (capacity * (double) level / 100);
    }

    /**
     * The dialog can't be cancelled, so the only way out is the positive button. That button shows
     * a toast and opens this app's system details page in a new task, kept out of history and
     * recents.
     */
    public static void showGpsDialog(final Activity context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(R.string.usar_gps)
                .cancelable(false)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        Toast.makeText(context, R.string.usar_gps, Toast.LENGTH_LONG).show();
                        Intent goToSettings = new Intent();
                        goToSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        goToSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI selects this app's own details screen.
                        goToSettings.setData(Uri.parse("package:" + context.getPackageName()));
                        goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goToSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        goToSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(goToSettings);
                    }
                })
                .positiveText(R.string.aceptar);

        builder.show();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location doesn't count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The caller must acquire and release the lock.
     */
    public static PowerManager.WakeLock newPartialWakeLock(Context context, String tag) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    /**
     * Latitude and longitude are stored as floats, which loses precision. The timestamp is the
     * time of saving, not the time of the fix. computeSpeed reads all three keys.
     */
    public static void saveLocation(Context context, Location location) {
        PreferencesManager.getInstance(context).editor
                .putFloat("preferences.nowrun.lat", (float) location.getLatitude())
                .commit();

        PreferencesManager.getInstance(context).editor
                .putFloat("preferences.nowrun.lon", (float) location.getLongitude())
                .commit();

        PreferencesManager.getInstance(context).editor
                .putLong("preferences.nowrun.location_time", System.currentTimeMillis())
                .commit();
    }

    public static LatLngBounds boundsOf(List<LatLng> positions) {
        // Each extreme starts at the opposite limit, so the first position replaces all four
        // values.
        double minLat = 90;
        double maxLat = -90;
        double minLng = 180;
        double maxLng = -180;

        for (LatLng latLng : positions) {
            if (latLng.latitude > maxLat) {
                maxLat = latLng.latitude;
            }

            if (latLng.latitude < minLat) {
                minLat = latLng.latitude;
            }

            if (latLng.longitude > maxLng) {
                maxLng = latLng.longitude;
            }

            if (latLng.longitude < minLng) {
                minLng = latLng.longitude;
            }
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Including the north-east and south-west corners yields the box that covers every
        // position.
        builder.include(new LatLng(maxLat, maxLng));
        builder.include(new LatLng(minLat, minLng));
        return builder.build();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model string already starts with the manufacturer, the model is used alone so
        // the name isn't repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public static boolean hasPreferenceKey(Context context, int key) {
        SharedPreferences preferences = PreferencesManager.getInstance(context).preferences;
        // The key is the decimal form of the int, so 42 reads "42". A missing or empty value
        // counts as absent.
        return !preferences.getString(String.valueOf(key), "").equals("");
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean updateIdentification(Context context, boolean value) {
        SharedPreferences preferences = PreferencesManager.getInstance(context).preferences;
        // Defaulting to !value makes a missing key count as a change, so the first call returns
        // true.
        boolean oldValue = preferences.getBoolean("preferences.nowrun.identificacion", !value);
        PreferencesManager.getInstance(context).editor
                .putBoolean("preferences.nowrun.identificacion", value)
                .commit();
        return value != oldValue;
    }

    /**
     * Returns metres per millisecond against the location last stored by saveLocation. It does not
     * store the new location.
     */
    public static float computeSpeed(Context context, Location location) {
        float lastLat = PreferencesManager.getPreferences(context).getFloat("preferences.nowrun.lat", -1f);
        float lastLon = PreferencesManager.getPreferences(context).getFloat("preferences.nowrun.lon", -1f);
        long lastLocationTime = PreferencesManager.getPreferences(context).getLong("preferences.nowrun.location_time", -1);
        // A -1 in any of the three values means nothing has been saved yet, so the speed is 0.
        if (lastLat != -1f && lastLon != -1f && lastLocationTime != -1) {
            float[] results = new float[3];
            Location.distanceBetween(lastLat, lastLon, location.getLatitude(), location.getLongitude(), results);
            // Moves of 100 m or less report 0. For example, 150 m over 30000 ms gives 0.005.
            if (results[0] > 100) {
                return results[0] / (System.currentTimeMillis() - lastLocationTime);
            }
        }

        return 0;
    }

    public static boolean isRegistered(final Context context) {
        // Any stored participant identifier counts, even an empty one.
        return PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.dni_participante", null) != null;
    }

    public static boolean isParticipant(final Context context) {
        return isRegistered(context) && !Utility.isOrganizacion(context);
    }

    public static boolean isOrganizacion(final Context context) {
        return PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.is_organizacion", false);
    }

    /**
     * True for either of the two native-key identifiers or for any organization.
     */
    public static boolean isAdmin(final Context context) {
        return PreferencesManager.getInstance(context).preferences
                .getString("preferences.nowrun.dni_participante", "")
                .equals(new String(Base64.decode(getNativeKey1(), Base64.DEFAULT)))
                || PreferencesManager.getInstance(context).preferences
                .getString("preferences.nowrun.dni_participante", "")
                .equals(new String(Base64.decode(getNativeKey2(), Base64.DEFAULT)))
                || Utility.isOrganizacion(context);
    }

    public static boolean isSpecialUser(final Context context) {
        return PreferencesManager.getInstance(context).preferences
                .getString("preferences.nowrun.dni_participante", "")
                .equals(new String(Base64.decode(getNativeKey1(), Base64.DEFAULT)))
                || PreferencesManager.getInstance(context).preferences
                .getString("preferences.nowrun.dni_participante", "")
                .equals(new String(Base64.decode(getNativeKey2(), Base64.DEFAULT)));
    }

    /** The debug log is shown to the special users. */
    public static boolean isLogEnabled(final Context context) {
        return isSpecialUser(context);
    }

    /** Organizations don't enrol in events, so their rows hide the enrol button. */
    public static boolean ocultarInscripcion(final Context context) {
        return isOrganizacion(context);
    }

    /** Whether a route of the event is stored, to train on. */
    public static boolean puedeEntrenar(final Context context, int idEvento) {
        int[] idsCircuitos = Modalidad.getIdsCircuitos(context, idEvento);
        if (idsCircuitos != null) {
            for (int idCircuito : idsCircuitos) {
                // A circuit id of 0 is skipped without looking up a route.
                List<LatLng> route = idCircuito == 0 ? null : Recorrido.getRecorridoCircuito(context, idCircuito);
                if (route != null && !route.isEmpty()) return true;
            }
        }
        return false;
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode only exists from API 21; older devices report false.
        if (Build.VERSION.SDK_INT >= 21) {
            return powerManager.isPowerSaveMode();
        } else {
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountryCode(Context context) {
        // Special users get an empty code. Everyone else gets the country of the app's configured
        // locale, for example "ES".
        if (isSpecialUser(context)
                || PreferencesManager.getInstance(context).preferences
                .getString("preferences.nowrun.dni_participante", "")
                .equals(new String(Base64.decode(getNativeKey2(), Base64.DEFAULT)))
                ) {
            return "";
        }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getTimezoneOffset() {
        Date curDate = Calendar.getInstance().getTime();
        // The "Z" pattern yields an RFC 822 offset such as "+0100".
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("Z");
        return dateFormatGmt.format(curDate);
    }

    /**
     * The output has the same size as the resource. The mutable copy is erased to transparent, and
     * the original is drawn onto it rotated about the centre, so corners rotated outside the frame
     * are clipped.
     */
    public static Bitmap rotateBitmapResource(Context context, float rotation, int resource) {
        Bitmap returnedBitmap = BitmapFactory.decodeResource(context.getResources(), resource);
        Bitmap mutableBitmap = returnedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mutableBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mutableBitmap);
        Matrix matrix = new Matrix();
        // The centre uses integer division, so odd sizes pivot half a pixel off.
        matrix.setRotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawBitmap(returnedBitmap, matrix, null);

        return mutableBitmap;
    }

    public static boolean isAirplaneMode(Context context) {
        // Any non-zero value means airplane mode is on; a missing setting reads as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static int getModalityId(SharedPreferences preferences, int eventId, Context context) {
        List<Modalidad> modalidades = Modalidad.getModalidades(context, eventId);
        // The choice is stored per event under "key_modalidad" plus the event id, for example
        // "key_modalidad7". If nothing is stored, it defaults to the first modality's id, or "-1"
        // when the event has none.
        String stored = (modalidades.size() > 0)
                ? preferences.getString("key_modalidad" + String.valueOf(eventId), String.valueOf(modalidades.get(0).getId()))
                : preferences.getString("key_modalidad" + String.valueOf(eventId), "-1");
        // Throws NumberFormatException if the stored string isn't an integer.
        return Integer.valueOf(stored);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display.
        return wm.getDefaultDisplay().getWidth();
    }

    public static String getLocationMode(Context context) {
        String locMode = "None";
        int mode = 0;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // When the setting is missing, the mode is inferred from the GPS provider alone.
            if (Utility.isGpsEnabled(context)) { //Then GPS is on
                mode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            } else {
                mode = Settings.Secure.LOCATION_MODE_OFF;
            }
            e.printStackTrace();
        }

        // Mode values not listed here keep "None".
        switch (mode) {
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                locMode = "BatterySaving";
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                locMode = "HighAccuracy";
                break;
            case Settings.Secure.LOCATION_MODE_OFF:
                locMode = "None";
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                locMode = "DeviceOnly";
                break;
        }

        return locMode;
    }

    public static boolean shouldForceEventReload(Context context) {
        return PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.forzar_recarga_eventos", false);
    }

    public static void setForceEventReload(Context context) {
        // This setter only ever writes true, and apply saves it asynchronously.
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.forzar_recarga_eventos", true).apply();
    }

    public static boolean shouldInvalidateMenu(Context context) {
        return PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.invalidate_menu", false);
    }

    public static void setInvalidateMenu(Context context) {
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.invalidate_menu", true).apply();
    }

    static String getParticipantId(Context context) {
        // "-1" when no participant id has been stored.
        return PreferencesManager.getPreferences(context).getString("preferences.nowrun.id_participante", "-1");
    }

    public static boolean hasLoadedCircuit(Context context) {
        // -1 means no training circuit is loaded.
        return PreferencesManager.getPreferences(context).getInt("preferences.nowrun.entreno.id_circuito_cargado_entreno", -1) != -1;
    }

    private static String capitalize(String str) {
        // Null and empty input both give "".
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            // Only the first character changes; the rest is kept as is.
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
}
