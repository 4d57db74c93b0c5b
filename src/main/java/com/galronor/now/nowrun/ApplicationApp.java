package com.galronor.now.nowrun;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.c.a.b.c_2;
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
    public static final c_2 displayOptions;
    /** Fades each image in the first time it loads. */
    public static final com.c.a.b.f.a_2 loadingListener = new FadeInImageListener();

    private static ApplicationApp application;

    static {
        c_2.a_2 builder = new c_2.a_2();
        builder.a = R.mipmap.ic_launcher;
        builder.b = R.mipmap.ic_launcher;
        builder.c = R.mipmap.ic_launcher;
        builder.h = true;
        builder.i = true;
        displayOptions = builder.a();
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
