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
            Field helper = OpenHelperManager.class.getDeclaredField("helper");
            helper.setAccessible(true);
            Object open = helper.get(null);
            if (open != null) ((com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper) open).close();
            helper.set(null, null);
            Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
            count.setAccessible(true);
            count.setInt(null, 0);
            clear(PreferencesManager.class, "instance");
            Field queue = RequestManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) ((com.android.volley.RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
            clear(com.galronor.now.nowrun.services.LocalizacionService.class, "apiClient");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
