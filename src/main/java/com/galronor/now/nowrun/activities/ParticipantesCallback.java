/*
 * Handles the participant list download. A valid answer replaces the event's stored participants,
 * records the download under keys that carry the event id, and starts marker creation with the
 * activity as its onReady receiver. The map progress is hidden here only on failure; on success it
 * stays up while the markers are built.
 */
package com.galronor.now.nowrun.activities;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Participante;

import java.util.ArrayList;

/**
 * Answer to the event's participants: they replace the stored ones, the event is marked as having
 * them (with their count), and their markers are created.
 */
final class ParticipantesCallback implements ResultCallback {
    final EventoActivity activity;

    ParticipantesCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        ResponseBase<ArrayList<Participante>> body = (ResponseBase<ArrayList<Participante>>) response;
        // A null body, a nonzero codigo or missing data all return before deleteAll, so the stored
        // participants survive a failed download.
        if (body == null || body.codigo != 0 || body.data == null) {
            activity.setMapProgressVisible(false);
            Toast.makeText(activity, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
            return;
        }
        int idEvento = activity.evento.getId();
        // Deleting before adding replaces the event's participants instead of merging them with
        // the old ones.
        Participante.deleteAll(activity, idEvento);
        Participante.add(activity, body.data);
        // For event 42 this writes PD_42 = true and PD_N42 = the list size; an empty list stores a
        // count of 0.
        PreferencesManager.getInstance(activity).editor
                .putBoolean("PD_" + idEvento, true)
                .putInt("PD_N" + idEvento, body.data.size()).commit();
        // MarkerInitializer is an inner class, so it needs an instance built with activity.new.
        // Setting onReady before createMarkers lets the activity be called back when creation
        // finishes.
        EventoActivity.MarkerInitializer initializer = activity.new MarkerInitializer();
        initializer.onReady = activity;
        initializer.createMarkers();
    }

    @Override
    public final void onError(VolleyError error) {
        activity.setMapProgressVisible(false);
        Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_LONG).show();
    }
}
