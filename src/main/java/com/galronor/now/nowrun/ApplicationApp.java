/*
 * Keeps process-wide state for code that has no Context at hand. onCreate stores the single
 * Application instance in a static field, and the two static getters open the preference stores
 * through it. A static initializer builds the image display options once, when the class loads.
 * Both getters depend on onCreate having run first.
 */
package com.galronor.now.nowrun;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.utilities.FadeInImageListener;
import com.proyecto.atoquedepito.R;

/**
 * The application: hands out the two preference stores to code that has no Context at hand, and
 * the settings shared by the screens that load images and draw lines.
 */
public class ApplicationApp extends Application {
    /** Width of the lines drawn on the maps. */
    public static final float POLYLINE_WIDTH = 8f;
    /** How profile and event images are shown: the launcher icon until they load, kept in memory. */
    public static final DisplayImageOptions displayOptions;
    /** Fades each image in the first time it loads. */
    public static final ImageLoadingListener loadingListener = new FadeInImageListener();

    /**
     * Holds null until onCreate runs, so getPreferences and getSettings must not be called before
     * the application is created.
     */
    private static ApplicationApp application;

    static {
        // Runs once at class load, before any instance exists. The launcher icon covers loading,
        // an empty URI and failure alike, and images are cached on disk as well as in memory.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageResOnLoading = R.mipmap.ic_launcher;
        builder.imageResForEmptyUri = R.mipmap.ic_launcher;
        builder.imageResOnFail = R.mipmap.ic_launcher;
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        displayOptions = builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, before any activity starts, so the getters see a
        // non-null instance from then on.
        application = this;
    }

    /** The app's own preferences (PreferencesManager's "preferences.nowrun.*" keys). */
    public static SharedPreferences getPreferences() {
        return PreferencesManager.getPreferences(application);
    }

    /** The settings screens' preferences (the "key_*" keys). */
    public static SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
