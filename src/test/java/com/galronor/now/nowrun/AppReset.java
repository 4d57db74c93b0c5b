/*
 * Resets process-wide state between Robolectric tests. before() gives the device an Android ID,
 * and after() empties static fields in the app and in ORMLite by reflection. Objects that hold
 * resources are closed or stopped before they are dropped.
 */
package com.galronor.now.nowrun;

import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.g.RequestManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Test helper: the app keeps its database helper, preferences, request queue and location client in statics, which
 * outlive a Robolectric test; this forgets them after each test so the next one starts clean.
 */
public final class AppReset extends ExternalResource {

    /** The device's Android ID, which the app sends with some requests and the HTTP library can't send empty. */
    @Override
    public void before() {
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    @Override
    protected void after() {
        try {
            // The dropped helper is closed so that its database stays open no longer than the test
            // that opened it.
            Object open = clear(OpenHelperManager.class, "helper");
            if (open != null) ((com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper) open).close();
            // OpenHelperManager also counts its helper users; zeroing the count lets the next
            // test's first getHelper start from nothing.
            Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
            count.setAccessible(true);
            count.setInt(null, 0);
            clear(PreferencesManager.class, "instance");
            Object queue = clear(RequestManager.class, "requestQueue");
            // Stopping the queue ends its dispatcher threads, so they can't answer a request from
            // a test that has already finished.
            if (queue != null) ((com.android.volley.RequestQueue) queue).stop();
            clear(com.galronor.now.nowrun.services.LocalizacionService.class, "apiClient");
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field surfaces here as a failed test rather than as state that
            // quietly leaks.
            throw new IllegalStateException(e);
        }
    }

    /** Empties the static field and returns what it held. */
    private static Object clear(Class<?> owner, String field) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on owner itself, and get(null) works only on
        // a static field.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        Object held = f.get(null);
        f.set(null, null);
        return held;
    }
}
