/*
 * Records two moments in the app's preferences as wall-clock ms: the session start, through the
 * single instance, and the last push token change, through a static method. Each call overwrites
 * the earlier value under its key and commits.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.galronor.now.nowrun.dao.PreferencesManager;

/**
 * Keeps when the current session of the app began and when its push token last changed.
 */
public final class SessionTracker {
    public static final SessionTracker instance = new SessionTracker();

    private SessionTracker() {
    }

    /** A session begins: the splash screen was shown. */
    public void start(Context context) {
        PreferencesManager.getInstance(context).editor.putLong("preferences.nowrun.session_start", System.currentTimeMillis()).commit();
    }

    /** The push token of this session changed. */
    public static void update(Context context) {
        PreferencesManager.getInstance(context).editor.putLong("preferences.nowrun.session_token_update", System.currentTimeMillis()).commit();
    }
}
