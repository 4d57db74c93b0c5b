/*
 * Starts the splash screen against a seeded backend and checks its outcomes: events downloaded and
 * stored, a banner shown until a tap leads home, and a direct jump to a training already running.
 * A refused download, flagged by the backend as maintenance, must store nothing yet still let the
 * user continue. Storage is checked through Evento's static lookups and the activity's own fields.
 */
package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.BannerSplashImage;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.data.usedinresponse.Evento;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Rule
    public final AppReset appReset = new AppReset();

    /**
     * A JSON fragment without braces, two events each with one modality, so tests can wrap it
     * alone or after other keys.
     */
    private static final String EVENTS = "\"eventos\":["
            + "{\"id\":11,\"denominacion\":\"Vuelta en bici\",\"tipo\":1,\"estado\":1,\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 14:00:00\",\"frecuencia_loc\":60},"
            + "{\"id\":12,\"denominacion\":\"Carrera popular\",\"tipo\":2,\"estado\":1,\"fecha_inicio\":\"2030-06-01 09:00:00\",\"fecha_fin\":\"2030-06-01 12:00:00\",\"frecuencia_loc\":60}],"
            + "\"modalidades\":[{\"id\":21,\"id_evento\":11,\"denominacion\":\"Larga\",\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 14:00:00\"},"
            + "{\"id\":22,\"id_evento\":12,\"denominacion\":\"10K\",\"fecha_inicio\":\"2030-06-01 09:00:00\",\"fecha_fin\":\"2030-06-01 12:00:00\"}]";

    @Test
    public void theEventsDownloadedAtTheStartAreStored() throws Exception {
        TestBackend.with("{" + EVENTS + "}");
        Context context = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The download finishes asynchronously, so the test idles until both events are stored
        // rather than settling once.
        assertTrue(TestBackend.idleUntil(() -> Evento.getEventosTipo(context, 0).size() == 2));
        assertEquals("Vuelta en bici", Evento.getEventId(context, 11).getDenominacion());
        // Event 12 has no dorsal in the data, and the stored event reports -1.
        assertEquals(-1, Evento.getEventId(context, 12).getDorsal());
    }

    @Test
    public void launchedByTheLauncherItShowsTheBannerAndATapGoesHome() throws Exception {
        TestBackend.with("{\"banners_splash\":[\"{base}/img/splash.png\"]," + EVENTS + "}");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms the manifest makes this screen the launcher entry, so the intent used next is
        // the real launch one.
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // The test waits for the continue text to show before reading the banner.
        assertTrue(TestBackend.idleUntil(() -> splash.continueText.getVisibility() == View.VISIBLE));
        TestBackend.settle();
        assertTrue(BannerSplashImage.getNextImageUrl(splash).endsWith("/img/splash.png"));
        // A position past a shorter list starts again at its first image.
        PreferencesManager.getInstance(splash).editor.putInt("preferences.nowrun.index_banner_splash", 3).commit();
        assertTrue(BannerSplashImage.getNextImageUrl(splash).endsWith("/img/splash.png"));

        // Tapping the banner image is what starts the home screen and finishes the splash.
        splash.splashImage.performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withATrainingInProgressItGoesToTheTraining() throws Exception {
        TestBackend.with("{" + EVENTS + "}");
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).editor.putBoolean("preferences.nowrun.entreno.en_curso", true).commit();

        // With a training marked in progress, the training screen is started during setup itself,
        // with no idling or settling.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(EntrenoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedDownloadStoresNothing() throws Exception {
        // The mantenimiento flag makes the backend refuse the download.
        TestBackend.with("{\"mantenimiento\":true," + EVENTS + "}");
        Context context = RuntimeEnvironment.getApplication();
        // A launch before which no download has succeeded yet, on a database already made.
        Evento.getEventosTipo(context, 0);
        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.first_load", true).commit();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        TestBackend.settle();
        // Nothing from the refused answer reaches the database, though the events it lists are the
        // same as in the other tests.
        assertTrue(Evento.getEventosTipo(context, 0).isEmpty());
        // The progress goes and the user can go on.
        assertFalse(splash.progressDialog.isShowing());
        assertEquals(View.VISIBLE, splash.continueText.getVisibility());
    }
}
