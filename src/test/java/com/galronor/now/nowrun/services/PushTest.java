/*
 * Covers the push side of the app: token refresh, handling of incoming Firebase messages, the
 * enrolled-events notification and the GPS and power-saving warnings. Its package-level helpers
 * logIn, enrolled and fix are also used by BackgroundTrackingTest to set up a participant and to
 * simulate positions. Incoming messages are fed to a freshly set up MyFirebaseMessagingService.
 * The resulting notifications are then read back, through their content intents, from the shadow
 * NotificationManager.
 */
package com.galronor.now.nowrun.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.galronor.now.nowrun.AccountTest;
import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.activities.AvisoDesactivarEnergySaverActivity;
import com.galronor.now.nowrun.activities.AvisoGpsActivity;
import com.galronor.now.nowrun.activities.EventoActivity;
import com.galronor.now.nowrun.activities.EventoActivityTest;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.activities.SosActivity;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.receivers.AvisoActivarGps90min;
import com.galronor.now.nowrun.receivers.AvisoDesactivarEnergySaver30min;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.proyecto.atoquedepito.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** J43 token refresh, J44 push dispatch, J45 enrolled events notification, J46 GPS and power saver warnings. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppReset appReset = new AppReset();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Stores only the participant's preferences, without calling the backend; it is enough for
     * code that needs a logged-in user but no downloaded events.
     */
    static void logIn() {
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", "ana@correo.es")
                .putString("preferences.nowrun.id_participante", "5").commit();
    }

    /** Ana, enrolled in event 2 in progress, with the events downloaded as at the start. */
    static Backend enrolled() throws Exception {
        return enrolled(EventoActivityTest.data());
    }

    /**
     * The steps must keep this order. The backend is configured first, then the account is
     * identified, then the home screen is opened and settled. The refresh menu action then
     * downloads the events and is settled as well. The same backend is returned so that callers
     * can inspect its state.
     */
    static Backend enrolled(String data) throws Exception {
        Backend backend = TestBackend.with(data);
        AccountTest.identify("ana@correo.es");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        TestBackend.settle();
        return backend;
    }

    /**
     * Arguments are read as key, value pairs, so an odd count would throw
     * ArrayIndexOutOfBoundsException. A new service is set up for every message, and it is
     * returned so that a test can send a second message to that same instance.
     */
    private static MyFirebaseMessagingService receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("server", data, new RemoteMessage.Notification("Aviso", "Mensaje")));
        return service;
    }

    /**
     * Returns the intent that tapping the notification would launch, read from its content
     * PendingIntent.
     */
    private static Intent opens(int notificationId) {
        Notification notification = shadowOf(notifications()).getNotification(notificationId);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * The preference holds the ids of the push notifications as a comma-separated list in the
     * order they were shown; index picks one of them, and an absent preference makes parseInt
     * fail.
     */
    private static int pushId(int index) {
        return Integer.parseInt(PreferencesManager.getPreferences(app()).getString("preferences.nowrun.ids_push_notification", "").split(",")[index]);
    }

    /**
     * Every simulated fix has longitude -3.0, accuracy 8, altitude 845.2 and speed 2.5, and only
     * its latitude changes. The assertions in both test classes depend on these values. The
     * elapsed-realtime stamp marks the fix as current. Idling the main looper for one second
     * delivers it to the listeners.
     */
    static void fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-3.0);
        fix.setAccuracy(8);
        fix.setAltitude(845.2);
        fix.setSpeed(2.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aNewTokenIsKeptAndSentForARegisteredUser() throws Exception {
        Backend backend = TestBackend.with(EventoActivityTest.data());
        logIn();
        // Only a logged-in user is needed here; with the id already stored, the new token is both
        // saved and sent.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        TestBackend.settle();
        String token = PreferencesManager.getPreferences(app()).getString("preferences.nowrun.fcm_id", null);
        assertNotNull(token);
        // The server keeps the token in the participant's gcm field.
        assertEquals(token, backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject().get("gcm").getAsString());
    }

    @Test
    public void pushesOfEventsTrainingsAndSosOpenTheirScreens() throws Exception {
        receive("tipo_notificacion", "1", "id_evento", "2");
        Intent event = opens(pushId(0));
        assertEquals(EventoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("2", event.getStringExtra("id_evento"));
        // A second event's notice opens that event.
        receive("tipo_notificacion", "1", "id_evento", "3");
        assertEquals("3", opens(pushId(1)).getStringExtra("id_evento"));

        receive("tipo_notificacion", "3", "id_participante", "6", "accion", "inicio");
        // This notification's id is 1 plus the participant id 6, and its id is not added to the
        // push id list: the SOS notice below is the third id in that list.
        assertEquals(SeguimientoActivity.class.getName(), opens(1 + 6).getComponent().getClassName());

        receive("tipo_notificacion", "4", "tipo_sos", "accidente");
        assertEquals(SosActivity.class.getName(), opens(pushId(2)).getComponent().getClassName());
    }

    @Test
    public void aLocationRequestPingsAndReportsAFixForTheEventInProgress() throws Exception {
        Backend backend = enrolled();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A location request (tipo 2) starts the foreground location service first.
        MyFirebaseMessagingService service = receive("tipo_notificacion", "2");
        assertEquals(LocationServiceForeground.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();

        fix(40.03);
        TestBackend.settle();
        JsonObject ana = backend.state().getAsJsonArray("participantes").get(0).getAsJsonObject();
        // Receiving the request also records a ping time for the participant on the server.
        assertTrue(ana.has("ping_date"));
        assertEquals(40.03, backend.state().getAsJsonArray("participaciones").get(0).getAsJsonObject().get("lt").getAsDouble(), 1e-9);

        // The same service asked again reports the new fix, not the one it kept.
        service.onMessageReceived(new RemoteMessage("server", Map.of("tipo_notificacion", "2"), new RemoteMessage.Notification("Aviso", "Mensaje")));
        shadowOf(Looper.getMainLooper()).idle();
        fix(40.04);
        TestBackend.settle();
        assertEquals(40.04, backend.state().getAsJsonArray("participaciones").get(0).getAsJsonObject().get("lt").getAsDouble(), 1e-9);
        // A service made anew answers the next request itself and lets the device sleep.
        receive("tipo_notificacion", "2");
        shadowOf(Looper.getMainLooper()).idle();
        fix(40.05);
        // The fresh service gets this fix itself, and by then no wake lock is still held.
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theEnrolledEventsNotificationFollowsTheEnrolments() throws Exception {
        enrolled();
        NotificationHelper.addEventSubscription(app(), 2);
        // The enrolled-events notification uses id -1 and is titled for the race in progress.
        assertEquals("Carrera en curso", shadowOf(shadowOf(notifications()).getNotification(-1)).getContentTitle().toString());

        NotificationHelper.removeEventSubscription(app(), 2);
        // Removing the last subscription cancels the notification.
        assertNull(shadowOf(notifications()).getNotification(-1));
    }

    @Test
    public void theGpsWarningShowsUntilTheGpsIsOnAndThePowerSaverWarningUntilItIsOff() throws Exception {
        logIn();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned off first, so the warning has a reason to appear.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new AvisoActivarGps90min().onReceive(app(), new Intent());
        assertNotNull(shadowOf(notifications()).getNotification(69));
        Intent warning = shadowOf(app()).getNextStartedActivity();
        assertEquals(AvisoGpsActivity.class.getName(), warning.getComponent().getClassName());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the GPS turned back on before the screen opens, the warning screen finishes on its
        // own.
        assertTrue(Robolectric.buildActivity(AvisoGpsActivity.class, warning).setup().get().isFinishing());

        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        new AvisoDesactivarEnergySaver30min().onReceive(app(), new Intent());
        // The power-saving warning uses notification id 10001, where the GPS warning used 69.
        assertNotNull(shadowOf(notifications()).getNotification(10001));
        Intent saver = shadowOf(app()).getNextStartedActivity();
        assertEquals(AvisoDesactivarEnergySaverActivity.class.getName(), saver.getComponent().getClassName());
        // Power saving is still on, so this warning screen stays open.
        assertFalse(Robolectric.buildActivity(AvisoDesactivarEnergySaverActivity.class, saver).setup().get().isFinishing());
    }

    @Test
    public void withTheGpsOnTheWarningPostsNothing() throws Exception {
        logIn();
        // Nothing turns the GPS provider off here, so the receiver posts no notification and
        // starts no screen.
        new AvisoActivarGps90min().onReceive(app(), new Intent());
        assertNull(shadowOf(notifications()).getNotification(69));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
