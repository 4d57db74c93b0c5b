/*
 * Handles the "more info" reply for the participant at a given adapter position. Map progress is
 * hidden in both outcomes. When codigo is 0, the reply's data gets the race status and is shown in
 * a dialog titled with the name and dorsal; otherwise a toast shows the code. The dialog buttons
 * depend on Utility.isSpecialUser. Special users get LOC, MAS and Relanzar; everyone else gets an
 * accept button that draws, or reports on, the participant's route.
 */
package com.galronor.now.nowrun.activities;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.Marker;
import com.afollestad.materialdialogs.MaterialDialog;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.RaceStatus;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseMasInfoParticipante;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

final class ParticipanteInfoCallback implements ResultCallback {

    final EventoActivity activity;
    /**
     * This is an index into activity.participantesAdapter. The participant is looked up again on
     * every use, including inside the button callbacks.
     */
    final int position;

    ParticipanteInfoCallback(EventoActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onError(VolleyError error) {
        activity.setMapProgressVisible(false);
        Toast.makeText(activity, "Error al obtener más INFO", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onSuccess(Object response) {
        ResponseBase<ResponseMasInfoParticipante> responseMasInfoParticipante = (ResponseBase<ResponseMasInfoParticipante>) response;
        activity.setMapProgressVisible(false);
        if (responseMasInfoParticipante.codigo == 0) {
            // The race status comes from the participant's circuit index and the circuit id of the
            // participant's modality. It is set on the data before toString is used as the dialog
            // text.
            RaceStatus raceStatus = Recorrido.getEstado(activity, activity.participantesAdapter.getItem(position).getIndexCircuito(), Modalidad.getIdCircuitoModalidad(activity, activity.participantesAdapter.getItem(position).idModalidad));
            responseMasInfoParticipante.data.setMasInfo(raceStatus);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title(activity.participantesAdapter.getItem(position).getNombre() + ", dorsal: " + activity.participantesAdapter.getItem(position).getDorsal())
                    .content(responseMasInfoParticipante.data.toString());

            MaterialDialog.Builder routeBuilder;
            MaterialDialog.SingleButtonCallback callback;

            // Special users can dismiss the dialog and get three actions: LOC (moveTo), MAS
            // (moveToMas) and Relanzar (relanzarParticipante).
            if (Utility.isSpecialUser(activity)) {
                builder.negativeText("LOC");
                builder.cancelable(true);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        activity.participantesAdapter.getItem(position).moveTo(activity);
                    }
                });
                builder.neutralText("MAS");
                builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        activity.participantesAdapter.getItem(position).moveToMas(activity);
                    }
                });
                routeBuilder = builder.positiveText("Relanzar");
                callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        activity.relanzarParticipante(activity.participantesAdapter.getItem(position));
                    }
                };
            } else {
                // Regular users cannot cancel the dialog, so it closes through the accept button
                // and its route action.
                builder.cancelable(false);
                routeBuilder = builder.positiveText(R.string.aceptar);

                callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Reference comparison: true only when the overlay on the map is the very
                        // one stored for this participant's modality, meaning that route is
                        // already drawn.
                        if (activity.routeOverlay != null && activity.routeOverlay == activity.routesMap.get(activity.participantesAdapter.getItem(position).idModalidad)) {
                            new MaterialDialog.Builder(activity)
                                    .title("Ruta activa")
                                    .positiveText(R.string.ok)
                                    .content("La ruta se encuentra dibujada en el mapa.")
                                    .negativeText("VER")
                                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            if (activity.routeOverlay.runnerOverlay != null) {
                                                activity.routeOverlay.runnerOverlay.animateToRunner(activity.markerWorker);
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // Otherwise the modality's route is drawn, and its marker positions
                            // set the camera bounds.
                            List<Marker> markers = activity.drawRouteFromModality(activity.participantesAdapter.getItem(position).idModalidad, false);
                            if (markers.size() > 0) {
                                List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>();
                                for (Marker marker : markers) {
                                    latLngs.add(marker.getPosition());
                                }
                                // The bounds builder is kept on the activity only while bounds are
                                // computed, and is set back to null right after build.
                                activity.boundsBuilder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                                for (com.google.android.gms.maps.model.LatLng latLng : latLngs) {
                                    activity.boundsBuilder.include(latLng);
                                }

                                activity.animateTo(activity.boundsBuilder.build(), false);
                                activity.boundsBuilder = null;
                                for (Marker marker : markers) {
                                    // Only the first marker whose getTitle() equals "END", ignoring case,
                                    // gets b().
                                    if (marker.getTitle().equalsIgnoreCase("END")) {
                                        marker.hideInfoWindow();
                                        break;
                                    }
                                }
                                // The marker list is emptied once the bounds and info window have
                                // been handled.
                                markers.clear();
                            }
                            // animateToParticipant gets the marker list from a second
                            // drawRouteFromModality call for the same modality.
                            activity.participantesAdapter.getItem(position).animateToParticipant(activity.drawRouteFromModality(activity.participantesAdapter.getItem(position).idModalidad, false));
                        }
                    }
                };
            }

            // routeBuilder is the builder returned by positiveText, so the positive callback of
            // either branch goes onto the same dialog.
            routeBuilder.onPositive(callback);
            builder.show();
        } else {
            Toast.makeText(activity, "Error código: " + responseMasInfoParticipante.codigo, Toast.LENGTH_LONG).show();
        }
    }
}
