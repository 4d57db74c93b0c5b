package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galronor.now.nowrun.AppReset;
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

        assertTrue(TestBackend.idleUntil(() -> Evento.getEventosTipo(context, 0).size() == 2));
        assertEquals("Vuelta en bici", Evento.getEventId(context, 11).getDenominacion());
        assertEquals(-1, Evento.getEventId(context, 12).getDorsal());
    }

    @Test
    public void aRefusedDownloadStoresNothing() throws Exception {
        TestBackend.with("{\"mantenimiento\":true," + EVENTS + "}");
        Context context = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertFalse(TestBackend.idleUntil(() -> !Evento.getEventosTipo(context, 0).isEmpty()));
    }
}
