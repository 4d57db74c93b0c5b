package com.galronor.now.nowrun;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galronor.now.nowrun.dao.PreferencesManager;

/**
 * The application: hands out the two preference stores to code that has no Context at hand.
 */
public class ApplicationApp extends Application {
    private static ApplicationApp application;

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
    public static SharedPreferences getInstance() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
