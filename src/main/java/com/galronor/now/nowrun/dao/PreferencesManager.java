/*
 * Lazily creates one shared wrapper around the private preferences file "preferences.name", built
 * from the Context of the first getInstance call; later Contexts are ignored. One Editor is made
 * once and handed to every caller, so a commit through it writes whatever any caller has staged.
 */
package com.galronor.now.nowrun.dao;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesManager {
    private static PreferencesManager instance;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("preferences.name", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }

        return instance;
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferencesManager.getInstance(context).preferences;
    }

    public final SharedPreferences.Editor getEditor() {
        return this.editor;
    }
}
