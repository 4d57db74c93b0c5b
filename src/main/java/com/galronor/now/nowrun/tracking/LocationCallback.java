/*
 * Handles each reply to the fragment's location request. When codigo is 0 and the fragment is
 * attached, it stores the position, widens the stored bounding box and moves the camera. It then
 * draws one new track segment starting from the point saved in preferences, moves the participant
 * marker and accuracy circle, and refills the stats rows in the chosen units. It reads and writes
 * PublicTrackingFragment's package-level fields directly, so the two share one state. The first
 * reply for a training participant replaces the polling Timer with one whose LocationPollTask
 * re-queues this same request, and a reply for a participant not training stops the timer.
 */
package com.galronor.now.nowrun.tracking;

import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionEntreno;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Set by loadTrack as locationRequest's listener; the poll tasks reach the fragment through this
 * object's fragment field.
 */
final class LocationCallback implements ResultCallback
{
	final PublicTrackingFragment fragment;
	
	LocationCallback(PublicTrackingFragment fragment)
	{
		this.fragment = fragment;
	}
	
	/**
	 * Failures are ignored; a running timer keeps re-queuing the request, so the next poll is the
	 * only retry.
	 */
	@Override
	public void onError(final VolleyError error)
	{
		// do nothing
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(final Object object)
	{
		final ResponseBase<ResponseGeolocalizacionEntreno> response = (ResponseBase<ResponseGeolocalizacionEntreno>) object;
		// Responses with a non-zero codigo, or that arrive while isAdded() is false, are dropped without
		// any change.
		if (response.codigo == 0 && fragment.isAdded())
		{
			// actualizamos la posicion del participante en el mapa
			final ResponseGeolocalizacionEntreno location = response.data;
			// A latitude of exactly 0 is taken as having no position: map and stats stay
			// untouched, but the timer handling below still runs.
			if (location.latitud != 0)
			{
				fragment.lastLatLng = location.latLng();
				// actualizamos los limites
				double maxLatitude = 0;
				// Each bound coordinate uses 0 as "unset", and an unset value is replaced by the
				// new one whatever it is. Example: max (40.5, -3.7), min (40.4, -3.8) and a new
				// point (40.6, -3.75) give max (40.6, -3.7) and min (40.4, -3.8).
				double maxLongitude = 0;
				double minLatitude = 0;
				double minLongitude = 0;
				// With no bounds yet, for instance after TrackLoadCallback found no track, both
				// corners become this one point, which computeBounds rejects as being under 100 m
				// wide.
				if (fragment.maxLatLng == null)
				{
					fragment.maxLatLng = location.latLng();
					fragment.minLatLng = location.latLng();
				}
				else
				{
					maxLatitude = fragment.maxLatLng.latitude;
					maxLongitude = fragment.maxLatLng.longitude;
					minLatitude = fragment.minLatLng.latitude;
					minLongitude = fragment.minLatLng.longitude;
					maxLatitude = location.latitud > maxLatitude || maxLatitude == 0 ? location.latitud : maxLatitude;
					maxLongitude = location.longitud > maxLongitude || maxLongitude == 0 ? location.longitud : maxLongitude;
					minLatitude = location.latitud < minLatitude || minLatitude == 0 ? location.latitud : minLatitude;
					minLongitude = location.longitud < minLongitude || minLongitude == 0 ? location.longitud : minLongitude;
					fragment.maxLatLng = new LatLng(maxLatitude, maxLongitude);
					fragment.minLatLng = new LatLng(minLatitude, minLongitude);
				}
				// hacemos zoom en el mapa segun la configuracion
				fragment.zoomToPosition(location.latLng(), false);
				// dibujamos el track en el mapa
				final SeguimientoActivity activity = fragment.activity;
				// The previous point comes from preferences, written by TrackLoadCallback or by
				// the last reply here. The default "0" parses to 0.0 and is skipped, so only a
				// one-point list remains and nothing is drawn. Each reply adds a single two-point
				// polyline instead of redrawing the track.
				final List<LatLng> points = new ArrayList<>();
				final LatLng lastTrackPoint = new LatLng(Double.parseDouble(PreferencesManager.getPreferences(activity).getString("preferences.nowrun.entreno.lastpointseguiento.latitudp", "0")), Double.parseDouble(PreferencesManager.getPreferences(activity).getString("preferences.nowrun.entreno.lastpointseguimiento.longitudp", "0")));
				if (lastTrackPoint.latitude != 0)
				{
					points.add(lastTrackPoint);
				}
				points.add(location.latLng());
				if (points.size() > 1)
				{
					final PolylineOptions lineOptions = new PolylineOptions();
					lineOptions.width = ApplicationApp.POLYLINE_WIDTH;
					lineOptions.color = fragment.getResources().getColor(R.color.colorPrimaryDark);
					fragment.map.addPolyline(lineOptions.addAll(points));
				}
				// guardamos la ultima posicion en la configuracion local
				PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguiento.latitudp", "" + location.latitud).commit();
				PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguimiento.longitudp", "" + location.longitud).commit();
				// cambiamos la posicion del marcador del participante
				if (fragment.accuracyCircle == null)
				{
					// The circle and marker are created once and afterwards only moved.
					// clearOverlays nulls them when a participant is selected, so they are rebuilt
					// on the cleared map.
					final CircleOptions circleOptions = new CircleOptions();
					circleOptions.radius = location.precision;
					circleOptions.center = location.latLng();
					circleOptions.strokeWidth = 3.0f;
					circleOptions.strokeColor = fragment.getResources().getColor(R.color.colorAccent);
					circleOptions.fillColor = fragment.getResources().getColor(R.color.colorPrimaryTransparent);
					fragment.accuracyCircle = fragment.map.addCircle(circleOptions);
				}
				if (fragment.participantMarker == null)
				{
					final MarkerOptions markerOptions = new MarkerOptions().position(location.latLng());
					markerOptions.title = location.nombre;
					markerOptions.icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_entreno);
					fragment.participantMarker = fragment.map.addMarker(markerOptions);
				}
				fragment.participantMarker.setPosition(location.latLng());
				fragment.accuracyCircle.setRadius(location.precision);
				fragment.accuracyCircle.setCenter(location.latLng());
				final float unidadesVelocidadConversion;
				final String unidadesVelocidad;
				final String unidadesDistanciaSt;
				final float unidadesDistanciaConversion;
				// Any stored value other than "km" selects miles. The factors convert m/s to km/h
				// (3.6) or mi/h (2.23694), and metres to km or mi. Example: velocidad 2.5 becomes
				// 9.0 before rounding, and distancia 12500 becomes 12.5.
				final boolean isKm = fragment.preferences.getString("key_unidades_seguimiento", "km")
				                                         .equals("km");
				final Set<String> items = fragment.preferences.getStringSet("key_items", null);
				if (isKm)
				{
					unidadesVelocidad = "km/h";
					unidadesVelocidadConversion = 3.6f;
					unidadesDistanciaSt = "km";
					unidadesDistanciaConversion = 0.001f;
				}
				else
				{
					unidadesVelocidad = "mi/h";
					unidadesVelocidadConversion = 2.23694f;
					unidadesDistanciaSt = "mi";
					unidadesDistanciaConversion = 0.000621371f;
				}
				final float velocidad = Utility.roundFloat(location.velocidad * unidadesVelocidadConversion, 1);
				final float velocidadMaxima = Utility.roundFloat(location.velocidadMaxima * unidadesVelocidadConversion, 1);
				final float velocidadMedia = Utility.roundFloat(location.velocidadMedia * unidadesVelocidadConversion, 1);
				final float velocidadMediaMovimiento = Utility.roundFloat(location.velocidadMediaMovimiento * unidadesVelocidadConversion, 1);
				final float distancia = Utility.roundFloat(location.distancia * unidadesDistanciaConversion, 1);
				// mostramos las filas segun la preferencia de usuario
				fragment.latitudeRow.setVisibility(items != null && items.contains("key_latitud") ? View.VISIBLE : View.GONE);
				fragment.longitudeRow.setVisibility(items != null && items.contains("key_longitud") ? View.VISIBLE : View.GONE);
				fragment.altitudeRow.setVisibility(items != null && !items.contains("key_altitud") ? View.GONE : View.VISIBLE);
				fragment.maxAltitudeRow.setVisibility(items != null && !items.contains("key_altitud_max") ? View.GONE : View.VISIBLE);
				fragment.minAltitudeRow.setVisibility(items != null && !items.contains("key_altitud_min") ? View.GONE : View.VISIBLE);
				fragment.startBatteryRow.setVisibility(items != null && !items.contains("key_bateria_ini") ? View.GONE : View.VISIBLE);
				fragment.batteryRow.setVisibility(items != null && !items.contains("key_bateria") ? View.GONE : View.VISIBLE);
				fragment.precisionRow.setVisibility(items != null && items.contains("key_precision") ? View.VISIBLE : View.GONE);
				fragment.speedRow.setVisibility(items != null && !items.contains("key_velocidad") ? View.GONE : View.VISIBLE);
				fragment.maxSpeedRow.setVisibility(items != null && !items.contains("key_velocidad_max") ? View.GONE : View.VISIBLE);
				fragment.avgSpeedRow.setVisibility(items != null && !items.contains("key_velocidad_med") ? View.GONE : View.VISIBLE);
				fragment.movingAvgSpeedRow.setVisibility(items != null && !items.contains("key_velocidad_med_mov") ? View.GONE : View.VISIBLE);
				fragment.distanceRow.setVisibility(items != null && !items.contains("key_distancia") ? View.GONE : View.VISIBLE);
				fragment.startTimeRow.setVisibility(items != null && !items.contains("key_inicio") ? View.GONE : View.VISIBLE);
				fragment.durationRow.setVisibility(items != null && !items.contains("key_duracion") ? View.GONE : View.VISIBLE);
				fragment.lastLocationRow.setVisibility(items != null && !items.contains("key_ultima_loc") ? View.GONE : View.VISIBLE);
				fragment.sendFrequencyRow.setVisibility(items != null && !items.contains("key_frecuencia_envio") ? View.GONE : View.VISIBLE);
				fragment.positiveElevationRow.setVisibility(items != null && !items.contains("key_desnivel_acumulado_pos") ? View.GONE : View.VISIBLE);
				fragment.negativeElevationRow.setVisibility(items != null && !items.contains("key_desnivel_acumulado_neg") ? View.GONE : View.VISIBLE);
				fragment.nextUpdateRow.setVisibility(!fragment.selectedParticipant.entrenando ? View.GONE : View.VISIBLE);
				// introducimos los datos en la vista
				fragment.latitudeText.setText("" + location.latitud);
				fragment.longitudeText.setText("" + location.longitud);
				fragment.altitudeText.setText((location.altitud) + " m");
				fragment.maxAltitudeText.setText((location.altitudMaxima) + " m");
				fragment.minAltitudeText.setText((location.altitudMinima) + " m");
				fragment.startBatteryText.setText((location.bateriaInicial) + " %");
				fragment.batteryText.setText((location.bateria) + " %");
				fragment.precisionText.setText((location.precision) + " m");
				fragment.speedText.setText((velocidad) + " " + unidadesVelocidad);
				fragment.maxSpeedText.setText((velocidadMaxima) + " " + unidadesVelocidad);
				fragment.avgSpeedText.setText((velocidadMedia) + " " + unidadesVelocidad);
				fragment.movingAvgSpeedText.setText((velocidadMediaMovimiento) + " " + unidadesVelocidad);
				fragment.distanceText.setText((distancia) + " " + unidadesDistanciaSt);
				fragment.startTimeText.setText(PublicTrackingFragment.formatTimestamp(location.fechaInicio));
				// duracion en horas y minutos, redondeando los minutos hacia arriba
				final int durationSeconds = (int) ((location.ultimaLocalizacion - location.fechaInicio) / 1000L);
				final int durationMinutes = durationSeconds / 60;
				final int durationHours = durationMinutes / 60;
				final String duration;
				if (durationSeconds < 60)
				{
					duration = "1 min";
				}
				else
				{
					final StringBuilder builder = new StringBuilder();
					final int remainingMinutes;
					if (durationMinutes < 60 && durationHours == 0)
					{
						remainingMinutes = durationMinutes + 1;
					}
					else
					{
						remainingMinutes = durationMinutes + 1 - durationHours * 60;
						builder.append(durationHours);
						builder.append(" h ");
					}
					duration = builder.append(remainingMinutes).append(" min").toString();
				}
				fragment.durationText.setText(duration);
				fragment.lastLocationText.setText(PublicTrackingFragment.formatTimestamp(location.ultimaLocalizacion));
				fragment.sendFrequencyText.setText(location.frecuenciaEnvio);
				fragment.positiveElevationText.setText((location.desnivelPos) + " m");
				fragment.negativeElevationText.setText((location.desnivelNeg) + " m");
				// Periods of 60 s or more use a two-field countdown format and shorter periods a
				// single field; the argument positions are those supplied by CountdownChronometer.
				if (fragment.refreshSeconds > 59)
				{
					fragment.chronometer.setCustomChronoFormat("%3$02d:%4$02d s");
				}
				else
				{
					fragment.chronometer.setCustomChronoFormat("%4$02d s");
				}
			}
			// firstLoad is set by onItemClick and onResume, so only the first reply after those
			// calls reschedules polling at the server's period; later replies skip this block.
			if (fragment.firstLoad && fragment.selectedParticipant.entrenando)
			{
				fragment.firstLoad = false;
				fragment.refreshSeconds = ((ResponseGeolocalizacionEntreno) response.data).frecuenciaEnvioSegundos;
				// Periods of 0 or 1 s become 5 s, for example 1 becomes a 5000 ms period; 2 is
				// kept.
				if (fragment.refreshSeconds == 0 || fragment.refreshSeconds == 1)
				{
					fragment.refreshSeconds = 5L;
				}
				// This stops the 5 s timer that TrackLoadCallback started, so a single schedule
				// keeps re-queuing the request.
				if (fragment.timer != null)
				{
					fragment.timer.cancel();
				}
				if (fragment.timerTask != null)
				{
					fragment.timerTask.cancel();
				}
				fragment.timer = new Timer();
				fragment.timerTask = new LocationPollTask(this);
				// A delay of 0 polls at once, then every refreshSeconds * 1000 ms, for example
				// every 30000 ms for 30.
				fragment.timer.schedule(fragment.timerTask, 0, fragment.refreshSeconds * 1000);
			}
			// entrenando comes from the participant list entry, and nothing here changes it. For a
			// participant not training, the first poll after the track loads fills the view once,
			// stops the timer and shows the toast.
			if (!fragment.selectedParticipant.entrenando)
			{
				fragment.timer.cancel();
				fragment.timer.purge();
				fragment.timerTask.cancel();
				Toast.makeText(fragment.activity, String.format(fragment.getString(R.string.entreno_publico_entreno_terminado), fragment.selectedParticipant.getNombre()), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
