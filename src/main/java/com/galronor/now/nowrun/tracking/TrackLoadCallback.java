/*
 * Handles the reply to loadTrack's track request. When points arrive, it saves the last one as the
 * start of LocationCallback's next segment. It also recomputes the bounds, draws the track as one
 * polyline with a start marker, and zooms to fit. An empty or failed-code reply resets the saved
 * point and the bounds instead. Either way it marks the chosen participant in the list and starts
 * polling locationRequest after 1 s, then every 5 s, until LocationCallback replaces that timer.
 */
package com.galronor.now.nowrun.tracking;

import android.view.View;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseTrackEntreno;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.proyecto.atoquedepito.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

final class TrackLoadCallback implements ResultCallback
{
	final PublicTrackingFragment fragment;
	final Participante participant;
	
	TrackLoadCallback(PublicTrackingFragment fragment, Participante participant)
	{
		this.fragment = fragment;
		this.participant = participant;
	}
	
	@Override
	public void onError(final VolleyError error)
	{
		// A failed track load is not retried; the timer re-queues only locationRequest, so
		// position updates still arrive.
		fragment.progressBar.setVisibility(View.GONE);
		fragment.timer = new Timer();
		fragment.timerTask = new RefreshTrackTask(this);
		fragment.timer.schedule(fragment.timerTask, 1000, 5000L);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(final Object object)
	{
		final ResponseBase<List<ResponseTrackEntreno>> response = (ResponseBase<List<ResponseTrackEntreno>>) object;
		fragment.progressBar.setVisibility(View.GONE);
		if (response.codigo == 0 && response.data != null && response.data.size() > 0)
		{
			// guardamos el ultimo punto del track en la configuracion local
			final SeguimientoActivity activity = fragment.activity;
			final ResponseTrackEntreno lastTrackPoint = response.data.get(response.data.size() - 1);
			PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguiento.latitudp", "" + lastTrackPoint.getLatitud()).commit();
			PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguimiento.longitudp", "" + lastTrackPoint.getLongitud()).commit();
			// actualizamos los limites
			fragment.updateBounds(response.data);
			// dibujamos el track en el mapa
			final List<ResponseTrackEntreno> track = response.data;
			final List<LatLng> points = new ArrayList<>();
			for (int i = 0; i < track.size(); i++)
			{
				final ResponseTrackEntreno trackPoint = track.get(i);
				points.add(new LatLng(trackPoint.getLatitud(), trackPoint.getLongitud()));
			}
			final PolylineOptions lineOptions = new PolylineOptions();
			lineOptions.width = ApplicationApp.POLYLINE_WIDTH;
			lineOptions.color = fragment.getResources().getColor(R.color.colorPrimaryDark);
			fragment.map.addPolyline(lineOptions.addAll(points));
			// ponemos un marker en el punto de inicio
			final MarkerOptions markerOptions = new MarkerOptions().position(track.get(0).latLng());
			markerOptions.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio);
			fragment.startMarker = fragment.map.addMarker(markerOptions);
			// guardamos el ultimo punto conocido y hacemos zoom al recorrido
			fragment.lastLatLng = response.data.get(response.data.size() - 1).latLng();
			fragment.zoomToPosition(null, true);
		}
		else
		{
			final SeguimientoActivity activity = fragment.activity;
			// "0.0" parses to 0, which LocationCallback treats as no previous point. A null
			// maxLatLng makes the next reply start fresh bounds.
			PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguiento.latitudp", "0.0").commit();
			PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguimiento.longitudp", "0.0").commit();
			fragment.maxLatLng = null;
		}
		// marcamos como visible el participante seleccionado y desmarcamos los otros
		for (int i = 0; i < fragment.participants.size(); i++)
		{
			final Participante pariticipante = fragment.participants.get(i);
			// Visible entries are toggled first and the chosen one afterwards, so an already
			// visible choice is toggled twice.
			if (pariticipante.isVisible())
			{
				pariticipante.toggleVisible();
			}
			if (pariticipante.id == participant.id)
			{
				pariticipante.toggleVisible();
			}
		}
		// programamos la consulta periodica de la posicion del participante
		fragment.timer = new Timer();
		fragment.timerTask = new PollTrackTask(this);
		fragment.timer.schedule(fragment.timerTask, 1000, 5000L);
		fragment.participantsAdapter.notifyDataSetChanged();
	}
}
