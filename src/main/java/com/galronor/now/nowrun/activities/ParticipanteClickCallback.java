/*
 * Handles the location answer for a participant tapped in the list. A usable position goes through
 * Participante.updateGeolocalizacion as a one-element list and is added to that participant's
 * route overlay. The participant is then selected as if its marker had been tapped, and the camera
 * moves to it. On every path the participant's searching flag is cleared and the list adapter is
 * notified, so the row stops showing the search.
 */
package com.galronor.now.nowrun.activities;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.RouteOverlay;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionParticipante;
import com.galronor.now.nowrun.data.usedinresponse.Participante;

import java.util.ArrayList;

/**
 * Answer to the location of a participant tapped in the list: a participant with a position is
 * shown on the map at it, with the camera on them; one without stays hidden.
 */
final class ParticipanteClickCallback implements ResultCallback {
    final EventoActivity activity;
    final Participante participante;

    ParticipanteClickCallback(EventoActivity activity, Participante participante) {
        this.activity = activity;
        this.participante = participante;
    }

    @Override
    public final void onSuccess(Object response) {
        ResponseBase<ResponseGeolocalizacionParticipante> body = (ResponseBase<ResponseGeolocalizacionParticipante>) response;
        participante.buscando = false;
        // All four conditions must hold. For example, codigo 0 with data but no position still
        // ends in the sin_datos toast.
        if (body != null && body.codigo == 0 && body.data != null && body.data.tieneLatLng()) {
            // A single-element list, because updateGeolocalizacion takes a list of locations.
            ArrayList<ResponseGeolocalizacionParticipante> located = new ArrayList<>();
            located.add(body.data);
            Participante.updateGeolocalizacion(activity, located);
            // Expects a marker overlay to already exist under this participant's id; the new point
            // carries the fix's precision too.
            RouteOverlay overlay = activity.participantMarkers.get(participante.id);
            overlay.addPoint(body.data.latLng(), body.data.precision);
            // As a tap on its marker: the label is shown and the participant marked as selected.
            activity.onMarkerClick(overlay.startMarker);
            Participante.getItem(activity, participante.id).moveTo(activity);
        } else {
            Toast.makeText(activity, R.string.sin_datos, Toast.LENGTH_LONG).show();
        }
        activity.participantesAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onError(VolleyError error) {
        participante.buscando = false;
        activity.participantesAdapter.notifyDataSetChanged();
        Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_LONG).show();
    }
}
