/*
 * Checks that events parsed from JSON with Gson and saved through Evento.addEventos can be read
 * back by their tipo. The test stores two events of different types into the app's database. It
 * then queries each type, type 0 and a type that no event has, and compares the returned ids in
 * order.
 */
package com.galronor.now.nowrun.data;

import com.galronor.now.nowrun.AppReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J2's storage: events kept in the app's database come back by type. */
@RunWith(RobolectricTestRunner.class)
public class EventoStorageTest {
    @Rule
    public final AppReset appReset = new AppReset();


    /**
     * Reduces the events to their ids in list order, so the assertions compare the ids and their
     * order rather than whole Evento objects.
     */
    private static List<Integer> ids(List<Evento> eventos) {
        List<Integer> ids = new ArrayList<>();
        for (Evento evento : eventos) ids.add(evento.getId());
        return ids;
    }

    @Test
    public void storedEventsComeBackByTypeAndAnUnknownTypeGivesNone() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Evento> eventos = new Gson().fromJson("["
                + "{\"id\":1,\"denominacion\":\"Vuelta en bici\",\"tipo\":1,\"estado\":1,\"fecha_inicio\":\"2030-05-01 09:00:00\",\"fecha_fin\":\"2030-05-01 14:00:00\"},"
                + "{\"id\":2,\"denominacion\":\"Carrera popular\",\"tipo\":2,\"estado\":1,\"fecha_inicio\":\"2030-06-01 09:00:00\",\"fecha_fin\":\"2030-06-01 12:00:00\"}]",
                new TypeToken<ArrayList<Evento>>() {}.getType());

        // Both events must be stored before any query; the AppReset rule is what keeps them from
        // reaching the next test.
        Evento.addEventos(context, eventos);

        assertEquals(List.of(1), ids(Evento.getEventosTipo(context, 1)));
        assertEquals(List.of(2), ids(Evento.getEventosTipo(context, 2)));
        // A tipo of 0 matches no single type but returns every stored event, here ids 1 and 2 in
        // the order they were added.
        assertEquals(List.of(1, 2), ids(Evento.getEventosTipo(context, 0)));
        // A type with no stored events yields an empty list rather than null, so isEmpty can be
        // called on it directly.
        assertTrue(Evento.getEventosTipo(context, 7).isEmpty());
    }
}
