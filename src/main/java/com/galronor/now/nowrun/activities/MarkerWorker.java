/*
 * Refreshes the end-marker icon of every participant on the map from a worker thread. One task per
 * participant is posted to the given handler. Each task picks a background (the abandon drawable
 * or one based on the marker's index), renders a text label with the shared IconGenerator, and
 * sets the label as the marker icon. Once all tasks are queued, holder.callback.onComplete is
 * posted to the UI thread. The thread then runs its own looper briefly and ends.
 */
package com.galronor.now.nowrun.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.ui.IconGenerator;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.utilities.IconLoader;

import java.util.List;

final class MarkerWorker implements Runnable {

    final EventoActivity.FilterHolder holder;
    final List<Participante> participants;
    final Handler handler;
    final IconGenerator iconGenerator;

    MarkerWorker(EventoActivity.FilterHolder holder, List<Participante> participants, Handler handler, IconGenerator iconGenerator) {
        this.holder = holder;
        this.participants = participants;
        this.handler = handler;
        this.iconGenerator = iconGenerator;
    }

    @Override
    public final void run() {
        // Gives this thread a looper so that Looper.myLooper() at the end is not null; prepare
        // throws if the thread already has one, so each run needs a fresh thread.
        Looper.prepare();
        for (int i = 0; i < participants.size(); i++) {
            // The participant is read by index when the posted task runs, not when it is posted.
            final int index = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final Participante p = participants.get(index);

                    // si existe el endMarker del participante.id
                    if (holder.activity.participantMarkers.get(p.id).endMarker != null) {
                        // dependiendo si el participante abandono, setear el color de fondo de su marker
                        if (p.isAbandono()) {
                            // iconGenerator is shared by all posted tasks, so the background has
                            // to be set in the same task, right before makeIcon.
                            iconGenerator.setBackground(
                                    holder.activity.getResources().getDrawable(R.drawable.background_abandono));
                        } else {
                            iconGenerator.setBackground(IconLoader
                                    .getMarkerBackground(holder.activity.participantMarkers
                                            .get(p.id).index)
                            );
                        }

                        Marker marker = holder.activity.participantMarkers
                                .get(p.id).endMarker;

                        // With filterByDorsal, the label is the dorsal text built against the
                        // event's highest dorsal; otherwise it is the name identifier. Both take
                        // estimasEnabled and the key_info_participante preference, which defaults
                        // to true.
                        BitmapDescriptor descriptor = BitmapDescriptorFactory
                                .fromBitmap(iconGenerator.makeIcon(holder.activity.filterByDorsal ? p.generateDorsalWithDate(holder.activity, Participante.getMayorDorsal(holder.activity, holder.activity.evento.getId()), holder.activity.estimasEnabled, holder.activity.preferences.getBoolean("key_info_participante", true)) :
                                        p.getNombreIdentificadorWithDate(holder.activity, holder.activity.estimasEnabled, holder.activity.preferences.getBoolean("key_info_participante", true))));

                        // actualizar el icono del marker
                        try {
                            // A checked RemoteException is rethrown unchecked as
                            // RuntimeRemoteException.
                            marker.delegate.setIcon(descriptor.image);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    }
                }
            });
        }

        // Posted only after every per-participant task has been queued.
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.callback.onComplete();
            }
        });
        // Runs what is already queued on this thread's looper, then returns and the thread ends.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
