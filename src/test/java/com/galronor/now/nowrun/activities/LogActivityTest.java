/*
 * Checks that the debug log screen's list shows exactly the LogEntry records saved before it
 * opens, and shows nothing when none are.
 */
package com.galronor.now.nowrun.activities;

import com.galronor.now.nowrun.AppReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galronor.now.nowrun.data.LogEntry;
import com.proyecto.atoquedepito.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the debug log lists what the app logged. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    @Rule
    public final AppReset appReset = new AppReset();


    /**
     * Builds a new screen on each call, so entries must be saved before calling it; the list holds
     * what is stored when the screen is created.
     */
    private static ListView shownList() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        return activity.findViewById(R.id.listViewLog);
    }

    @Test
    public void listsTheStoredEntries() {
        new LogEntry("Localizacion normal").save(RuntimeEnvironment.getApplication());
        new LogEntry("SALIDA GEOFENCE").save(RuntimeEnvironment.getApplication());

        ListView list = shownList();

        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewLog);
        // Either entry may come first, since the test does not rely on the list's order.
        assertTrue(row.getText().toString().contains("Localizacion normal") || row.getText().toString().contains("SALIDA GEOFENCE"));
    }

    @Test
    public void listsNoneWithoutEntries() {
        assertEquals(0, shownList().getAdapter().getCount());
    }
}
