/*
 * Shows a map that follows one public participant. onActivityCreated loads the participant list
 * into a sliding side menu. A list tap, or an id left in preferences, goes through
 * selectParticipant, which clears the map, stops polling and calls loadTrack. loadTrack builds the
 * location request with a LocationCallback and sends the track request to a TrackLoadCallback.
 * That callback draws the track and starts a Timer whose tasks post to the UI thread and re-queue
 * the location request. The map, overlays, bounds, timer, stats views, firstLoad and
 * refreshSeconds are package-level fields that those classes read and write directly.
 */
package com.galronor.now.nowrun.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galronor.now.nowrun.adapters.ParticipantAdapter;
import com.galronor.now.nowrun.activities.SeguidoresActivity;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.activities.settings.AjustesSeguimientoPrivadoActivity;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseEntrenoPublico;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionEntreno;
import com.galronor.now.nowrun.data.response.ResponseTrackEntreno;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.CountdownChronometer;
import com.galronor.now.nowrun.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class PublicTrackingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnMarkerClickListener, ResultCallback
{
	// Variables del mapa
	GoogleMap map;
	private View secondaryMenuView;
	public SlidingMenu slidingMenu;
	/**
	 * Minimum latitude and longitude of the box around the track. It is set together with
	 * maxLatLng by updateBounds and LocationCallback, and a coordinate of 0 counts as unset.
	 */
	LatLng minLatLng = null;
	private LinearLayout statsLayout;
	RelativeLayout latitudeRow;
	RelativeLayout longitudeRow;
	RelativeLayout altitudeRow;
	RelativeLayout maxAltitudeRow;
	RelativeLayout minAltitudeRow;
	RelativeLayout startBatteryRow;
	RelativeLayout batteryRow;
	RelativeLayout precisionRow;
	RelativeLayout speedRow;
	RelativeLayout maxSpeedRow;
	RelativeLayout avgSpeedRow;
	RelativeLayout movingAvgSpeedRow;
	RelativeLayout distanceRow;
	RelativeLayout startTimeRow;
	RelativeLayout durationRow;
	RelativeLayout lastLocationRow;
	RelativeLayout sendFrequencyRow;
	RelativeLayout positiveElevationRow;
	RelativeLayout negativeElevationRow;
	RelativeLayout nextUpdateRow;
	TextView latitudeText;
	TextView longitudeText;
	TextView altitudeText;
	TextView maxAltitudeText;
	TextView minAltitudeText;
	TextView startBatteryText;
	TextView batteryText;
	TextView precisionText;
	TextView speedText;
	TextView maxSpeedText;
	TextView avgSpeedText;
	TextView movingAvgSpeedText;
	TextView distanceText;
	TextView startTimeText;
	TextView durationText;
	TextView lastLocationText;
	TextView sendFrequencyText;
	TextView positiveElevationText;
	TextView negativeElevationText;
	/**
	 * Counts down to the next poll; each poll runnable resets its base to the current time plus
	 * refreshSeconds.
	 */
	CountdownChronometer chronometer;
	ParticipantAdapter participantsAdapter;
	private ListView participantsList;
	/**
	 * Null until the list request succeeds, then sorted by name. onItemClick indexes it by list
	 * position, and findParticipant and TrackLoadCallback loop over it.
	 */
	ArrayList<Participante> participants;
	private ImageView moreInfoButton;
	ProgressBar progressBar;
	/**
	 * The Timer that re-queues locationRequest. The callbacks replace it when scheduling, and
	 * cancelTimer stops it on a new selection and in onDestroy.
	 */
	Timer timer;
	TimerTask timerTask;
	/**
	 * Rebuilt by loadTrack for each participant; the same request object is re-added to the queue
	 * on every poll.
	 */
	GsonRequest<ResponseBase<ResponseGeolocalizacionEntreno>> locationRequest;
	private GsonRequest<ResponseBase<List<ResponseTrackEntreno>>> trackRequest;
	private boolean statsVisible = false;
	private ImageView centerParticipantButton;
	private ImageView centerTrackButton;
	/**
	 * Null means there are no bounds yet. TrackLoadCallback resets it to null when a participant
	 * has no track.
	 */
	LatLng maxLatLng = null;
	/**
	 * Last known position, updated by both callbacks and used by the centre buttons with a fixed
	 * zoom of 15.
	 */
	LatLng lastLatLng = null;
	/**
	 * Subtracted, with a further 230, from the screen height to give the height passed to
	 * newLatLngBounds.
	 */
	private int boundsPadding = 150;
	/**
	 * 0 until a participant is chosen. selectParticipant ignores the id already shown, so tapping
	 * the same entry again reloads nothing.
	 */
	private int participantId = 0;
	SharedPreferences preferences;
	Marker startMarker;
	Marker participantMarker;
	private int screenWidth;
	private int screenHeight;
	Circle accuracyCircle;
	Participante selectedParticipant;
	/**
	 * When true, the next location reply for a training participant reschedules polling at the
	 * server's period and then clears this flag.
	 */
	boolean firstLoad = true;
	/**
	 * Poll period in seconds. It starts at 5 and is replaced from the first location reply, with 0
	 * or 1 forced back to 5.
	 */
	long refreshSeconds = 5L;
	/**
	 * Assigned in onAttach only when the host is a SeguimientoActivity; otherwise it stays null.
	 */
	SeguimientoActivity activity;
	
	public static PublicTrackingFragment newInstance()
	{
		return new PublicTrackingFragment();
	}
	
	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		if (context instanceof SeguimientoActivity)
		{
			activity = (SeguimientoActivity) context;
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
		// this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The display size sets the stats box width and the camera size passed to newLatLngBounds.
		final Display display = activity.getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// seleccionamos y cargamos el mapa
		final FragmentManager fragmentManager = k();
		// map stays null until onMapReady runs, which is why applyMapType and clearOverlays check
		// it.
		final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				map = googleMap;
				googleMap.setOnMarkerClickListener(PublicTrackingFragment.this);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				// Applied here as well as in onResume(), because a call made before the map exists does
				// nothing.
				applyMapType();
			}
		});
		fragmentManager.beginTransaction().a(mapFragment).commit();
		// extraemos las referencias a los elementos visuales
		progressBar = (ProgressBar) rootView.findViewById(com.proyecto.atoquedepito.R.id.progressBarMap);
		moreInfoButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewMoreInfo);
		centerParticipantButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewCentrarParticipante);
		centerTrackButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewCentrarRecorrido);
		statsLayout = (LinearLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticas);
		altitudeRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasAltitud);
		maxAltitudeRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasAltitudMax);
		minAltitudeRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasAltitudMin);
		startBatteryRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasBatInicial);
		batteryRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasBateria);
		precisionRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasPrecision);
		speedRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelocidad);
		maxSpeedRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelMax);
		avgSpeedRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelMedia);
		movingAvgSpeedRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelMediaMov);
		distanceRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDistancia);
		startTimeRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasInicio);
		durationRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDuracion);
		lastLocationRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasUltimaLoc);
		sendFrequencyRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasFrecuenciaEnvio);
		positiveElevationRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDesnivelPos);
		negativeElevationRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDesnivelNeg);
		nextUpdateRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasProximaActualizacion);
		latitudeRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasLatitud);
		longitudeRow = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasLongitud);
		latitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewLatitud);
		longitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewLongitud);
		altitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewAltitud);
		maxAltitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewAltitudMax);
		minAltitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewAltitudMin);
		startBatteryText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewBatInicial);
		batteryText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewBateria);
		precisionText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewPrecision);
		speedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelocidad);
		maxSpeedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelMax);
		avgSpeedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelMedia);
		movingAvgSpeedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelMediaMov);
		distanceText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDistancia);
		startTimeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewInicio);
		durationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDuracion);
		lastLocationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUltimaLoc);
		sendFrequencyText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewFrecuenciaEnvio);
		positiveElevationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDesnivelPos);
		negativeElevationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDesnivelNeg);
		chronometer = (CountdownChronometer) rootView.findViewById(com.proyecto.atoquedepito.R.id.chronometer);
		// asignamos los listeners
		moreInfoButton.setOnClickListener(this);
		centerTrackButton.setOnClickListener(this);
		centerParticipantButton.setOnClickListener(this);
		// ajustamos el ancho del cuadro de estadisticas a la mitad de la pantalla
		statsLayout.getLayoutParams().width = screenWidth / 2;
		// configuracion modo Sliding Menu
		slidingMenu = new SlidingMenu(activity);
		secondaryMenuView = activity.getLayoutInflater().inflate(com.proyecto.atoquedepito.R.layout.view_sliding_menu_seguimiento_publico, null);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setBehindOffset(100);
		slidingMenu.setHorizontalScrollBarEnabled(false);
		slidingMenu.setFadeDegree(0.35f);
		// The menu takes the screen width divided by 1.5; for 1080 px that is 720 px.
		slidingMenu.setBehindWidth((int) (Utility.getScreenWidth(activity) / 1.5));
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setShadowWidth(10);
		slidingMenu.setShadowDrawable(com.proyecto.atoquedepito.R.drawable.shadow_sliding_menu_rigth);
		slidingMenu.attachToActivity(activity, 1);
		// Sliding starts disabled, and the open and close listeners enable it only while the menu
		// is open. The menu can therefore be opened only by toggle(), but it can be swiped shut.
		slidingMenu.setSlidingEnabled(false);
		slidingMenu.setSecondaryMenu(secondaryMenuView);
		participantsList = (ListView) secondaryMenuView.findViewById(com.proyecto.atoquedepito.R.id.listViewParticipantes);
		participantsList.setOnItemClickListener(this);
		slidingMenu.setOnOpenedListener(new SlidingMenuOpenListener(this));
		slidingMenu.setOnClosedListener(new SlidingMenuCloseListener(this));
		// cargamos el listado de participantes
		final GsonRequest<ResponseBase<List<ResponseEntrenoPublico>>> request = new GsonRequest<>(Constants.Endpoints.GetPublicTraining.url, new String[] {}, new String[] {}, new com.google.gson.reflect.TypeToken<ResponseBase<List<ResponseEntrenoPublico>>>()
		{
		}.getType());
		// The fragment itself handles only this list reply in onSuccess and onError;
		// per-participant replies go to LocationCallback and TrackLoadCallback.
		request.listener = this;
		RequestManager.addRequestWithProgress(activity, request, progressBar);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_seguimiento_publico, container, false);
	}
	
	@Override
	public void onError(final VolleyError error)
	{
		// The list request is not retried; the menu stays empty until the fragment is created
		// again.
		progressBar.setVisibility(View.GONE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(final Object object)
	{
		final ResponseBase<List<ResponseEntrenoPublico>> response = (ResponseBase<List<ResponseEntrenoPublico>>) object;
		progressBar.setVisibility(View.GONE);
		if (response.codigo == 0)
		{
			participants = new ArrayList<>();
			for (int i = 0; i < response.data.size(); i++)
			{
				final ResponseEntrenoPublico trainingPublic = response.data.get(i);
				participants.add(new Participante(trainingPublic.id, trainingPublic.nombre, trainingPublic.apellidos, trainingPublic.photo, trainingPublic.entrenando, trainingPublic.hace_poco));
			}
			Collections.sort(participants, new ParticipantNameComparator());
			participantsAdapter = new ParticipantAdapter(activity, participants);
			participantsList.setAdapter(participantsAdapter);
			// An id saved under this key, with -1 meaning none, is selected once and then reset to
			// -1 so later list loads do not reselect it.
			final int selectedParticipantId = PreferencesManager.getPreferences(activity).getInt("preferences.nowrun.entreno.seguidores.id_participante_seguido", -1);
			if (selectedParticipantId != -1)
			{
				selectParticipant(selectedParticipantId);
				PreferencesManager.getInstance(activity).editor.putInt("preferences.nowrun.entreno.seguidores.id_participante_seguido", -1).commit();
			}
		}
	}
	
	/**
	 * Aplica el tipo de mapa seleccionado en preferencias.
	 */
	private void applyMapType()
	{
		if (map != null)
		{
			final int currentMapType = map.getMapType();
			final String selectedMapType = preferences.getString("key_tipo_mapa_seguimiento", getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_normal));
			// 1: normal, 2: satelite, 3: terreno, 4: hibrido
			int mapType = 1;
			// A stored value that matches none of the satellite, hybrid or terrain strings falls
			// back to 1, the normal map.
			if (!selectedMapType.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_normal)))
			{
				if (selectedMapType.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_satelite)))
				{
					mapType = 2;
				}
				else if (selectedMapType.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_hibrido)))
				{
					mapType = 4;
				}
				else if (selectedMapType.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_terreno)))
				{
					mapType = 3;
				}
			}
			// The map type is only set when it changes, so a repeated call in onResume() does not reset
			// the map needlessly.
			if (currentMapType != mapType)
			{
				map.setMapType(mapType);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			// The flag defaults to true, so on the first visible show only it is cleared and the
			// menu opens 1000 ms later. Later shows leave the menu alone.
			if (PreferencesManager.getPreferences(activity).getBoolean("preferences.nowrun.entreno.mostrar_menu_publico", true))
			{
				PreferencesManager.getInstance(activity).editor.putBoolean("preferences.nowrun.entreno.mostrar_menu_publico", false).commit();
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						slidingMenu.toggle();
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Centra el mapa en la ultima posicion conocida del participante, si la hay.
	 */
	private void centerOnLastPosition()
	{
		if (lastLatLng != null)
		{
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15.0f));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int id = item.getItemId();
		Intent intent = null;
		if (id == com.proyecto.atoquedepito.R.id.action_listado)
		{
			slidingMenu.toggle();
		}
		else if (id == com.proyecto.atoquedepito.R.id.action_seguidores)
		{
			intent = new Intent(activity, SeguidoresActivity.class);
			startActivity(intent);
		}
		else if (id == com.proyecto.atoquedepito.R.id.action_settings)
		{
			intent = new Intent(activity, AjustesSeguimientoPrivadoActivity.class);
			startActivity(intent);
		}
		// super is called for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		activity.getMenuInflater().inflate(com.proyecto.atoquedepito.R.menu.menu_entreno_publico_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onMarkerClick(final Marker marker)
	{
		statsLayout.setVisibility(statsVisible ? View.GONE : View.VISIBLE);
		statsVisible = !statsVisible;
		// Returning false leaves the map's default marker handling in place as well as toggling
		// the stats box.
		return false;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		slidingMenu.toggle();
		// firstLoad is set before selecting, so the new participant's first location reply sets
		// the poll period. If the id is already selected, selectParticipant does nothing.
		firstLoad = true;
		selectParticipant(participants.get(position).id);
	}
	
	@Override
	public void onDestroy()
	{
		cancelTimer();
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The map type is re-read on every resume so a changed preference takes effect.
		applyMapType();
		if (selectedParticipant != null)
		{
			// The track is reloaded with firstLoad set; this path neither clears overlays nor
			// cancels the timer first.
			firstLoad = true;
			loadTrack(selectedParticipant);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onClick(final View source)
	{
		switch (source.getId())
		{
			case com.proyecto.atoquedepito.R.id.imageViewMoreInfo:
				statsLayout.setVisibility(statsVisible ? View.GONE : View.VISIBLE);
				statsVisible = !statsVisible;
				break;
			case com.proyecto.atoquedepito.R.id.imageViewCentrarParticipante:
				centerOnLastPosition();
				break;
			case com.proyecto.atoquedepito.R.id.imageViewCentrarRecorrido:
				final LatLngBounds bounds = computeBounds();
				if (bounds != null)
				{
					// Example: on a 1920 px tall screen the camera area is 1920 - 150 - 230 = 1540
					// px high, with 60 px padding inside it.
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight - boundsPadding - 230, 60));
				}
				else
				{
					centerOnLastPosition();
				}
				break;
		}
	}
	
	/**
	 * Selecciona un participante concreto y lo muestra en el mapa.
	 * @param id : id del participante a mostrar
	 */
	private void selectParticipant(final int id)
	{
		// Overlays are cleared and the timer stopped before loading, so the previous participant's
		// polling no longer re-queues requests. An id not in the list leaves the map empty and
		// nothing loading.
		if (this.participantId != id)
		{
			this.participantId = id;
			clearOverlays();
			cancelTimer();
			selectedParticipant = findParticipant(id);
			if (selectedParticipant != null)
			{
				loadTrack(selectedParticipant);
			}
		}
	}
	
	/**
	 * Elimina todos los overlays del mapa.
	 */
	private void clearOverlays()
	{
		if (startMarker != null)
		{
			startMarker.remove();
		}
		// The references are nulled so LocationCallback creates a fresh marker and circle for the
		// next participant.
		startMarker = null;
		if (participantMarker != null)
		{
			participantMarker.remove();
		}
		participantMarker = null;
		if (accuracyCircle != null)
		{
			accuracyCircle.remove();
		}
		accuracyCircle = null;
		// Before the map has arrived there is nothing on it to clear.
		if (map != null)
		{
			map.clear();
		}
	}
	
	/**
	 * Devuelve un participante.
	 * @param id : id del participante
	 * @return el participante, o null si no existe
	 */
	private Participante findParticipant(final int id)
	{
		// Linear scan that returns the first entry with a matching id, or null if there is none.
		for (Participante participant : participants)
		{
			if (participant.id == id)
			{
				return participant;
			}
		}
		return null;
	}
	
	/**
	 * Carga el track de un participante.
	 * @param participant : participante del que se carga el track
	 */
	private void loadTrack(final Participante participant)
	{
		// preparamos la consulta de la ultima posicion conocida del participante
		locationRequest = new GsonRequest<>(Constants.Endpoints.GetTrainingLocation.url, new String[] { "id_participante", "gmt" }, new String[] { String.valueOf(participantId), Utility.getTimezoneOffset() }, new com.google.gson.reflect.TypeToken<ResponseBase<ResponseGeolocalizacionEntreno>>()
		{
		}.getType());
		// The location request is only built here; the timers started by TrackLoadCallback and
		// LocationCallback send it. Its query uses participantId, which both callers keep equal to
		// the participant passed in.
		locationRequest.listener = new LocationCallback(this);
		// cargamos el track del usuario
		trackRequest = new GsonRequest<>(Constants.Endpoints.GetTrainingTrack.url, new String[] { "id_participante", "index" }, new String[] { String.valueOf(participantId), "0" }, new com.google.gson.reflect.TypeToken<ResponseBase<List<ResponseTrackEntreno>>>()
		{
		}.getType());
		trackRequest.listener = new TrackLoadCallback(this, participant);
		// Shown here and hidden by TrackLoadCallback on either result; the track request also
		// drives the activity's progressDialog.
		progressBar.setVisibility(View.VISIBLE);
		RequestManager.addRequestWithProgress(activity, trackRequest, activity.progressDialog);
		participantsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Cancela la consulta periodica de la posicion del participante.
	 */
	private void cancelTimer()
	{
		if (timer != null)
		{
			// Timer.cancel discards its scheduled tasks. Nulling the field lets the callbacks
			// start a new Timer.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * Computa los limites que encierran el track del participante.
	 * @return el LatLngBounds que encierra el track
	 */
	private LatLngBounds computeBounds()
	{
		// Returns null when a corner is missing, when any coordinate is exactly 0, or when the
		// corners are 100 m or less apart; callers then zoom to one point instead. Example:
		// corners 0.0005° of latitude apart are about 55 m, so null is returned.
		if (maxLatLng != null && minLatLng != null && maxLatLng.latitude != 0 && maxLatLng.longitude != 0 && minLatLng.latitude != 0 && minLatLng.longitude != 0)
		{
			// comprobamos que la distancia en metros entre el maximo y el minimo sea mayor de 100
			final float[] distance = new float[3];
			Location.distanceBetween(maxLatLng.latitude, maxLatLng.longitude, minLatLng.latitude, minLatLng.longitude, distance);
			if (distance[0] > 100)
			{
				final LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(maxLatLng);
				builder.include(minLatLng);
				return builder.build();
			}
		}
		return null;
	}
	
	/**
	 * Formatea una fecha en milisegundos unix time.
	 * @param milliseconds : milisegundos unixtime
	 * @return String con la fecha postprocesada
	 */
	static String formatTimestamp(final long milliseconds)
	{
		final Date date = new Date(milliseconds);
		// Times more than 86400000 ms (one day) old also show day and month. Formatting uses the
		// default locale and time zone.
		return new SimpleDateFormat((System.currentTimeMillis() - milliseconds > 86400000L) ? "dd/MM HH:mm:ss" : "HH:mm:ss").format(date);
	}
	
	/**
	 * Actualiza los limites del track actual.
	 * @param track : lista con los puntos que conforman el track
	 */
	public void updateBounds(final List<ResponseTrackEntreno> track)
	{
		// Same 0-as-unset rule as LocationCallback. Example: points (40.1, -3.5) and (40.3, -3.7)
		// give max (40.3, -3.5) and min (40.1, -3.7). An empty track gives (0, 0) corners, which
		// computeBounds rejects.
		double maxLatitude = 0;
		double maxLongitude = 0;
		double minLatitude = 0;
		double minLongitude = 0;
		for (int i = 0; i < track.size(); i++)
		{
			final ResponseTrackEntreno point = track.get(i);
			maxLatitude = point.getLatitud() > maxLatitude || maxLatitude == 0 ? point.getLatitud() : maxLatitude;
			maxLongitude = point.getLongitud() > maxLongitude || maxLongitude == 0 ? point.getLongitud() : maxLongitude;
			minLatitude = point.getLatitud() < minLatitude || minLatitude == 0 ? point.getLatitud() : minLatitude;
			minLongitude = point.getLongitud() < minLongitude || minLongitude == 0 ? point.getLongitud() : minLongitude;
		}
		maxLatLng = new LatLng(maxLatitude, maxLongitude);
		minLatLng = new LatLng(minLatitude, minLongitude);
	}
	
	/**
	 * Hace zoom al mapa segun la configuracion actual.
	 * @param latLng : ultima posicion conocida del participante
	 * @param zoomToTrack : fuerza el zoom al recorrido completo
	 */
	void zoomToPosition(final LatLng latLng, final boolean zoomToTrack)
	{
		try
		{
			// zoomToTrack true, as passed by TrackLoadCallback, always tries the track bounds
			// first. LocationCallback passes false, so the preference decides, and a value
			// matching neither string leaves the camera where it is. Any exception, including a
			// null map before onMapReady, is caught so the caller continues.
			final String autoZoom = preferences.getString("key_autozoom_seguimiento_privado", getString(com.proyecto.atoquedepito.R.string.preference_auto_zoom_track));
			if (autoZoom.equals(getString(com.proyecto.atoquedepito.R.string.preference_auto_zoom_track)) || zoomToTrack)
			{
				final LatLngBounds bounds = computeBounds();
				if (bounds != null)
				{
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight - boundsPadding - 230, 60));
				}
				else if (latLng != null)
				{
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
				}
			}
			else if (autoZoom.equals(getString(com.proyecto.atoquedepito.R.string.preference_auto_zoom_participante)))
			{
				if (latLng != null)
				{
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
				}
			}
		}
		catch (final Exception e)
		{
			// do nothing
		}
	}
}
