/*
 * Drives the map screen for one event: it draws circuit routes and points of interest, places a
 * marker pair for each participant, and keeps their positions fresh on a timer. Startup runs as a
 * chain. onCreate builds the requests and asks for the map; onMapReady downloads circuits when the
 * stored change token differs, or else goes straight to loadParticipants. loadParticipants either
 * builds markers from the local store or fetches participants, and MarkerInitializer ends by
 * calling onRefresh, which builds the menus, sets isReady and starts updates. Timer replies arrive
 * in onSuccess and move markers through ParticipantUpdater. participantMarkers, keyed by
 * participant id, is the map state every stage shares.
 */
package com.galronor.now.nowrun.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.capricorn.RayMenu;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderLayout.PresetIndicators;
import com.daimajia.slider.library.SliderLayout.Transformer;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnCameraChangeStub;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.settings.AjustesEventoActivity;
import com.galronor.now.nowrun.adapters.NotificationAdapter;
import com.galronor.now.nowrun.adapters.ParticipanteAdapter;
import com.galronor.now.nowrun.callbacks.ActionCallback;
import com.galronor.now.nowrun.callbacks.RefreshCallback;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.callbacks.SimpleCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.data.RouteOverlay;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseCircuito;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionParticipante;
import com.galronor.now.nowrun.data.response.ResponseMasInfoParticipante;
import com.galronor.now.nowrun.data.response.ResponseNotificacion;
import com.galronor.now.nowrun.data.response.ResponseUrlImagesBannerMapa;
import com.galronor.now.nowrun.data.usedinresponse.Circuito;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.data.usedinresponse.Poi;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.CountdownChronometer;
import com.galronor.now.nowrun.utilities.FadeInImageListener;
import com.galronor.now.nowrun.utilities.IconLoader;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.PoiMarkerHelper;
import com.galronor.now.nowrun.utilities.SpectatorUtils;
import com.galronor.now.nowrun.utilities.ParticipantDialogs;
import com.galronor.now.nowrun.utilities.Utility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the click, list, map, refresh and result listener. The onSuccess and
 * onError below therefore serve only the periodic location request built in startPositionUpdates;
 * every other request gets its own anonymous or named callback. onRefresh is reached through
 * MarkerInitializer, which holds this activity as its RefreshCallback.
 */
public class EventoActivity extends LocationActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        OnCameraChangeListener, OnMapLoadedCallback,
        OnMarkerClickListener, OnMapReadyCallback,
        RefreshCallback, ResultCallback {

    /**
     * Four ray menu icons whose positions match the switch cases in setupRayMenu: 0 refreshes
     * positions, 1 zooms to participants, 2 zooms to the circuit and 3 toggles between all and
     * selected participants. This set is used when the ver_todos preference is false.
     */
    private static final int[] rayMenuIconsGroup = {
            R.drawable.ic_navigation_refresh,
            R.drawable.ic_auto_zoom_participantes,
            R.drawable.ic_auto_zoom_circuito,
            R.drawable.ic_social_group
    };

    /**
     * Same as the group set except for the fourth entry; setupRayMenu uses this set when the
     * ver_todos preference is true, so the last icon reflects the current show-all state.
     */
    private static final int[] rayMenuIconsPerson = {
            R.drawable.ic_navigation_refresh,
            R.drawable.ic_auto_zoom_participantes,
            R.drawable.ic_auto_zoom_circuito,
            R.drawable.ic_social_person
    };

    /**
     * Arrow drawables for route direction markers. drawRoutes picks one by circuit position i % 5
     * when all circuits are shown, or by the modality's index modulo the array length when one
     * modality is selected, so each route keeps a consistent arrow style.
     */
    private static final int[] directionIcons = {
            R.drawable.ic_sentido_1,
            R.drawable.ic_sentido_2,
            R.drawable.ic_sentido_4,
            R.drawable.ic_sentido_3,
            R.drawable.ic_sentido_5
    };

    /**
     * Ray menu whose items are cleared and re-added on each setupRayMenu call, so its icons follow
     * the show-all preference.
     */
    private RayMenu rayMenu;
    /**
     * Built in onRefresh, so it is null until the participant markers exist. menuButton stays
     * disabled and ray menu actions are refused until then, which keeps rightMenu.toggle calls
     * from running on null.
     */
    SlidingMenu rightMenu;
    /**
     * Built by setupNotificationMenu; if that setup fails, slidingMenuFailed is set and onClick
     * stops toggling this menu.
     */
    private SlidingMenu leftMenu;
    View participantsMenuView;
    private ListView participantsList;
    private ImageView menuButton;
    private ImageView settingsButton;
    private SliderLayout slider;
    ParticipanteAdapter participantesAdapter;
    EditText filterEditText;
    ImageView searchButton;
    TextView changeFilterText;
    private View statusBar;
    private TextView denominationText;
    private TextView titleUpdateText;
    private TextView modalidadText;
    private CountdownChronometer countdownChrono;
    private ProgressBar mapProgressBar;
    private ImageView trackButton;
    private TextView sosText;
    TextView abandonText;
    private NotificationAdapter notificationsAdapter;
    private ListView notificationsList;
    private ImageView notificationsButton;
    private TextView noNotificationsText;
    private PolylineOptions currentRouteOptions;
    /**
     * Start, end and direction markers of the drawn routes; drawRoutes removes each one from the
     * map before drawing again.
     */
    private ArrayList<Marker> markers;
    private Chronometer raceChronometer;
    private LinearLayout raceTimeLayout;
    private ImageView weatherIcon;
    private TextView weatherTempText;
    private DisplayImageOptions imageOptions;
    /**
     * Selected modality from preferences: -1 means all modalities of the event, 0 skips route
     * drawing and circuit zoom, and any other value is a specific modality id.
     */
    int modalidadId;
    Evento evento;
    private Modalidad modalidad;
    private MaterialDialog loadingDialog;
    ProgressDialog progressMessageDialog;
    SharedPreferences preferences;
    private Polygon areaPolygon;
    private Marker myLocationMarker;
    GoogleMap map;
    private GsonRequest<ResponseBase<ArrayList<ResponseCircuito>>> circuitosRequest;
    private GsonRequest<ResponseBase<ArrayList<Participante>>> participantesRequest;
    private GsonRequest<ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>> geoRequest;
    private TimerTask updateTask;
    private Timer updateTimer;
    /**
     * Filled by MarkerInitializer; looking up an id it never placed returns null, which the
     * updater's catch and the null checks elsewhere absorb.
     */
    SparseArray<RouteOverlay> participantMarkers; // idParticipante -> marcadores del participante
    /**
     * Set to true at the end of onRefresh. Ray menu actions show a wait toast until then, and
     * onResume only restarts updates and shows the start or end dialogs once it holds.
     */
    private boolean isReady = false;
    /**
     * Loaded from the ver_todos preference in onCreate and reread by the ParticipantUpdater
     * loadAll pass. It chooses the event-wide or the per-id location endpoint in the timer and
     * decides whether unselected markers stay visible.
     */
    boolean showAllParticipants = false;
    /**
     * When true, labels and list entries show bib numbers and the list sorts by number; when
     * false, they use names. Persisted under filtro_dorsal.
     */
    boolean filterByDorsal = false;
    /**
     * Polylines currently on the map; drawRoutes removes them before drawing the new set.
     */
    private ArrayList<Polyline> routePolylines = new ArrayList<>();
    private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    private boolean showPois = true;
    /**
     * Read from the id_evento string extra in onCreate; it stays 0 when no extras arrive, and
     * onCreate then calls finish.
     */
    public int eventoId = 0;
    boolean participantToggled = false;
    /**
     * Largest circuit of the event, used by isInsideCircuit as the bounding area; while null every
     * point counts as inside.
     */
    private Circuito circuito = null;
    /**
     * Set when the notification menu cannot be built or attached, so the notifications button does
     * nothing instead of toggling a missing menu.
     */
    private boolean slidingMenuFailed = false;
    /**
     * Refreshed from the key_estimas preference in onResume and passed into label text and the
     * show-all request.
     */
    boolean estimasEnabled = true;
    /**
     * POI markers filled by PoiMarkerHelper; onMarkerClick checks this list first so that POI taps
     * only open their info window.
     */
    private ArrayList<Marker> poiMarkers = new ArrayList<Marker>();
    /**
     * Toggled on each special-user press of ray menu item 1: the bounding polygon is drawn when
     * true and only removed when false.
     */
    private boolean areaVisible = true;
    /**
     * Counts location callbacks; the first three are never accepted, and more than ten without an
     * accurate fix gives up.
     */
    private int locationUpdates = 0;
    /**
     * True when the launching extras carry a notification type; onCreate then opens the
     * notification menu after two seconds.
     */
    boolean openMenuOnStart = false;
    /**
     * False until onMapLoaded runs; zoomToCircuito does nothing before that, which is why several
     * callers retry it after a delay.
     */
    private boolean mapLoaded = false;
    ///////////////////////////////////////////////////////////////////////////
    // region HELPERS.
    private void refreshEventState() {
        // Reloads the event from the local store, then overlays modality values on it. With all
        // modalities selected, only the location frequency comes from the shortest modality and
        // the event's own dates stay. With one modality, that modality's start, end and frequency
        // replace the event's.
        evento = Evento.getEventId(EventoActivity.this, eventoId);

        if(modalidadId == -1) { // -1 todas las modalidades.
            modalidad = Modalidad.getModalidadMasCorta(this, eventoId);
            if(modalidad != null) {
                evento.setFrecuenciaLocalizacion(modalidad.getFrecuenciaLocalizacion());
            }
        } else {
            modalidad = Modalidad.getModalidad(this, modalidadId);
            if(modalidad != null) {
                evento.setFechaInicio(modalidad.getFechaInicio());
                evento.setFechaFin(modalidad.getFechaFin());
                evento.setFrecuenciaLocalizacion(modalidad.getFrecuenciaLocalizacion());
            }
        }

        // The countdown format uses the positional fields 3 and 4 when the frequency is above 59,
        // and only field 4 otherwise. For example, a frequency of 60 selects "%3$02d:%4$02d s" and
        // 30 selects "%4$02d s".
        if(evento.getFrecuenciaLocalizacion() > 59) {
            countdownChrono.setCustomChronoFormat("%3$02d:%4$02d s");
        } else {
            countdownChrono.setCustomChronoFormat("%4$02d s");
        }

        // An event in progress shows the countdown; a finished one shows its end time; one not yet
        // started shows its start time. A started event that is neither in progress nor finished
        // leaves the views as they are.
        if(evento.enCurso()) {
            countdownChrono.setVisibility(View.VISIBLE);
        } else if(evento.comenzado()) {
            if(evento.terminado()) {
                titleUpdateText.setText(getString(R.string.finalizo_el) + " " + evento.getFechaDiaYHora(EventoActivity.this, evento.getFechaFin()));
                countdownChrono.setVisibility(View.GONE);
            }
        } else {
            titleUpdateText.setText(getString(R.string.comenzara_el) + " " + evento.getFechaDiaYHora(EventoActivity.this, evento.getFechaInicio()));
            countdownChrono.setVisibility(View.GONE);
        }
    }

    private void loadNotifications(final ProgressBar progressBar) {
        // Asks for the event's notifications for the stored participant id, with "-1" when none is
        // stored. The progress bar passed in is hidden on every outcome, and the list is shown
        // only for code 0 with at least one item; an error or an empty reply shows the empty text
        // instead.
        GsonRequest<ResponseBase<ArrayList<ResponseNotificacion>>> notificationsRequest = new GsonRequest<>(
                Constants.Endpoints.GetEventNotifications.url,
                new String[]{"id_evento", "id_participante"},
                new String[]{String.valueOf(eventoId), String.valueOf(PreferencesManager.getInstance(this).preferences
                        .getString("preferences.nowrun.id_participante", "-1"))},
                new com.google.gson.reflect.TypeToken<ResponseBase<ArrayList<ResponseNotificacion>>>() {}.getType());
        notificationsRequest.listener = new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                ResponseBase<ArrayList<ResponseNotificacion>> body = (ResponseBase<ArrayList<ResponseNotificacion>>) response;
                progressBar.setVisibility(View.GONE);

                if(body.codigo == 0 && body.data.size() > 0) {
                    // A new adapter is made on each load, so the list always reflects the latest
                    // reply instead of adding to the old one.
                    notificationsAdapter = new NotificationAdapter(EventoActivity.this, body.data);
                    notificationsList.setAdapter(notificationsAdapter);

                    noNotificationsText.setVisibility(View.GONE);
                    notificationsList.setVisibility(View.VISIBLE);
                } else {
                    notificationsList.setVisibility(View.GONE);
                    noNotificationsText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                notificationsList.setVisibility(View.GONE);
                noNotificationsText.setVisibility(View.VISIBLE);
            }
        };

        RequestManager.addRequestWithProgress(EventoActivity.this, notificationsRequest, null);
    }

    private void loadNotificationToggle(final ToggleButton toggle) {
        // Reads whether organisation notifications are on for this device id, event and
        // participant. The toggle is checked only when the reply has code 0 and data equal to 1;
        // an error or any other code leaves it unchecked.
        GsonRequest<ResponseBase<Integer>> notificationsRequest = new GsonRequest<>(
                Constants.Endpoints.GetOrganizationNotificationStatus.url,
                new String[]{"id", "id_evento", "id_participante"},
                new String[]{Utility.getAndroidId(EventoActivity.this),
                        String.valueOf(eventoId),
                        PreferencesManager.getInstance(EventoActivity.this).preferences
                                .getString("preferences.nowrun.id_participante", "")},
                new com.google.gson.reflect.TypeToken<ResponseBase<Integer>>() {}.getType());
        notificationsRequest.listener = new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                ResponseBase<Integer> body = (ResponseBase<Integer>) response;

                if(body.codigo == 0) {
                    toggle.setChecked(body.data == 1);
                } else {
                    toggle.setChecked(false);
                }

                // The change listener is attached only after setChecked, so setting the stored
                // state does not itself fire the listener as if the user had changed it.
                toggle.setOnCheckedChangeListener(new ToggleCheckedListener(EventoActivity.this));
            }

            @Override
            public void onError(VolleyError error) {
                toggle.setChecked(false);
                toggle.setOnCheckedChangeListener(new ToggleCheckedListener(EventoActivity.this));
            }
        };

        RequestManager.addRequestWithProgress(EventoActivity.this, notificationsRequest, null);
    }

    final void showProgressDialog(boolean show, String message) {
        // One dialog is created lazily and reused. It cannot be cancelled by the user, so every
        // show must be matched by a call with show false.
        if(progressMessageDialog == null) {
            progressMessageDialog = new ProgressDialog(this);
        }
        progressMessageDialog.setCancelable(false);

        if(show) {
            progressMessageDialog.setMessage(message);
            progressMessageDialog.show();
        } else {
            progressMessageDialog.dismiss();
        }
    }

    private void showParticipantPositions(ArrayList<ResponseGeolocalizacionParticipante> data) {
        // Runs an update with loadAll on, which adds the visibility pass over all participants.
        // With null data only that pass runs, so passing null simply reapplies the show-all rule
        // to markers already on the map.
        ParticipantUpdater updater = new ParticipantUpdater();
        updater.loadAll = true;
        updater.onDone = new SimpleCallback() {
            @Override
            public void onComplete() {
                // The ray menu is rebuilt here because the show-all preference may have just
                // changed, and its last icon depends on it.
                setMapProgressVisible(false);
                setupRayMenu();
            }
        };
        setMapProgressVisible(true);
        updater.updateMarkersAsync(data);
    }

    private void addStartEndMarkers(List<LatLng> routePoints) {
        // One options object is reused: addMarker is called before the icon and position are
        // changed again, so the start marker keeps its own values. Anchor 0.2, 1.0 puts the icon's
        // bottom edge, slightly left of centre, on the point. A null or empty list adds nothing.
        MarkerOptions markerStart = new MarkerOptions();
        if(routePoints != null && routePoints.size() > 0) {
            markerStart.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio);
            markerStart.position(routePoints.get(0)).anchor(0.2f, 1.0f);
            markers.add(map.addMarker(markerStart));

            // fin.
            markerStart.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_final);
            markerStart.position(routePoints.get(routePoints.size() - 1)).anchor(0.2f, 1.0f);
            markers.add(map.addMarker(markerStart));
        }
    }

    /**
     * Places five arrows (i = 1..5) at multiples of size/6, each rotated toward the point 20
     * entries further on. Example: 600 points give steps 100, arrows at 100, 200, 300, 400, 500,
     * with headings toward 120 … 520. A look-ahead past the end takes the last point.
     */
    private void addDirectionMarkers(List<LatLng> routePoints, int drawableRes) {
        final int DIRECTION_COUNT = 6;
        int steps = routePoints.size() / DIRECTION_COUNT;
        if(routePoints != null && routePoints.size() > 0) {
            LatLng begin, end;
            // With fewer than six points, steps is 0, so all five arrows land on the first point.
            // For example, four points put every arrow at point 0 heading toward point 3, because
            // the look-ahead is capped at the last index.
            for (int i = 1; i < DIRECTION_COUNT; i++) {
                begin = routePoints.get(i * steps);
                end = routePoints.get(Math.min((i * steps) + 20, routePoints.size() - 1));
                MarkerOptions next = new MarkerOptions();
                // computeHeading gives degrees clockwise from north between the two points, and
                // the drawable is rotated by that amount. The centred anchor keeps the arrow on
                // the route line.
                next.icon = BitmapDescriptorFactory.fromBitmap(Utility.rotateBitmapResource(EventoActivity.this,
                        (float) SphericalUtil.computeHeading(begin, end), drawableRes));
                next.position(begin).anchor(0.5f, 0.5f);
                markers.add(map.addMarker(next));
            }
        }
    }

    private boolean isInsideCircuit(LatLng latlng) {
        // With no circuit loaded, nothing is filtered out. Otherwise the box is the circuit's
        // limits widened by 0.003 degrees on each side, with strict comparisons. For example,
        // latitude limits 40.000 to 40.010 accept only 39.997 < latitude < 40.013.
        if(circuito == null) {
            return true;
        }

        double latTop = circuito.getLatitudLimiteSuperior() + .003;
        double lngRight = circuito.getLongitudLimiteSuperior() + .003;
        double latBottom = circuito.getLatitudLimiteInferior() - .003;
        double lngLeft = circuito.getLongitudLimiteInferior() - .003;
        return latlng.latitude < latTop && latlng.latitude > latBottom
                && latlng.longitude < lngRight && latlng.longitude > lngLeft;
    }

    void showBannerImages(List<String> imageUrls) {
        // A null or empty list hides the slider. Otherwise one text slide per URL is added with an
        // empty description, so no caption text shows over the images.
        if (imageUrls == null || imageUrls.size() == 0) {
            slider.setVisibility(View.GONE);
        } else {
            slider.setVisibility(View.VISIBLE);
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                BaseSliderView textSliderView = new TextSliderView(EventoActivity.this);

                textSliderView.description = "";
                BaseSliderView imageSliderView = textSliderView.image(url); // url de imagen
                imageSliderView.scaleType = ScaleType.c;

                slider.addSlider(imageSliderView);
            }
        }

        int width = slider.getWidth();

        // In landscape, each side gets a padding of a third of the width minus 14. For example, a
        // width of 900 gives 286 on the left and on the right.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int padding = (width / 3) - 14;
            slider.getLayoutParams();
            slider.setPadding(padding, 0, padding, 0);
        }
    }

    void setMapProgressVisible(boolean visible) {
        mapProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A participant's modality counts as shown when it is the selected one or when all modalities
     * are selected with -1.
     */
    private boolean isModalidadVisible(int idModalidad) {
        return modalidadId == idModalidad || modalidadId == -1;
    }

    // Aplica el auto zoom elegido en los ajustes.
    final void applyAutoZoom() {
        // The stored value is compared with localized resource strings. An empty or unknown value
        // does nothing, so auto zoom stays off.
        String autoZoom = preferences.getString("key_autozoom_2", "");
        if(autoZoom.equals(getString(R.string.preference_auto_zoom_participantes))) {
            zoomToParticipants();
        } else if(autoZoom.equals(getString(R.string.preference_auto_zoom_circuito))) {
            zoomToCircuito();
        }
    }

    private void applyMapType() {
        if(map != null) {
            int currentType = map.getMapType();
            // Preference labels map to the GoogleMap type constants: 1 normal, 2 satellite, 3
            // terrain, 4 hybrid. The preference defaults to hybrid, and an unrecognized label
            // falls back to 1.
            String mapType = preferences.getString("key_tipo_mapa_2", getString(R.string.preference_tipo_mapa_hibrido));
            int newMapType = 1;

            if(mapType.equals(getString(R.string.preference_tipo_mapa_normal))) {
                newMapType = 1;
            } else if(mapType.equals(getString(R.string.preference_tipo_mapa_satelite))) {
                newMapType = 2;
            } else if(mapType.equals(getString(R.string.preference_tipo_mapa_hibrido))) {
                newMapType = 4;
            } else if(mapType.equals(getString(R.string.preference_tipo_mapa_terreno))) {
                newMapType = 3;
            }

            // setMapType is called only when the type changes, since onResume calls this method on
            // every return.
            if(currentType != newMapType) {
                map.setMapType(newMapType);
            }
        }
    }

    void loadParticipants() {

        // The local store is used only when the event id is valid, the event has not finished, the
        // PD_<id> flag is set, and the stored PD_N<id> count equals the number of participants
        // stored locally. For example, PD_N42 set to 120 with 120 local rows builds markers
        // locally, while 119 rows triggers a fresh download.
        if (evento.getId() != -1 && !evento.terminado()
                && PreferencesManager.getInstance(this).preferences.getBoolean("PD_" + String.valueOf(evento.getId()), false)
                && PreferencesManager.getInstance(this).preferences.getInt("PD_N" + String.valueOf(evento.getId()), -1)
                == Participante.getAllEvento(EventoActivity.this, evento.getId(), false).size()) {
            Log.d("ccc", "Tiro participantes de BBDD");
            MarkerInitializer initializer = new MarkerInitializer();
            initializer.onReady = EventoActivity.this;
            initializer.createMarkers();

        } else {
            Log.d("ccc", "Tiro participantes de interntet");
            RequestManager.addRequestWithProgress(EventoActivity.this, participantesRequest, null);
        }
    }

    private void drawRoutes() {
        // The circuit id is -1 for all modalities, otherwise the selected modality's circuit; 0
        // means no circuit, so below only the delayed zoom runs.
        int idCircuito = modalidadId == -1 ? -1 : Modalidad.getIdCircuitoModalidad(this, modalidadId);

        // Old polylines and markers are removed first, so redrawing after a modality change leaves
        // no stale routes on the map.
        for(Polyline polyline : routePolylines) {
            polyline.remove();
        }

        for(Marker next : markers) {
            next.remove();
        }

        // Five route colours, picked by position modulo 5. For example, with seven circuits the
        // sixth one (i = 5) reuses the first colour.
        int[] colors = {
                getResources().getColor(R.color.azul_A100), getResources().getColor(R.color.verde_A100),
                getResources().getColor(R.color.orange_A100), getResources().getColor(R.color.morado_A100),
                getResources().getColor(R.color.yellow_A100)
        };

        if(idCircuito != 0) {
            List<LatLng> points = null;
            int drawColor;
            boolean hideMarkers;
            int[] poiIds = null;

            // TODOS LOS CIRCUITOS.
            if(idCircuito == -1) {
                int[] idsCircuitos = Modalidad.getIdsCircuitos(this, eventoId);
                for(int i=0; i<idsCircuitos.length; i++) {
                    points = Recorrido.getRecorridoCircuito(this, idsCircuitos[i]);
                    // An invisible circuit still gets a polyline, drawn in the transparent colour,
                    // but no arrows or start and end markers.
                    hideMarkers = Circuito.isInvisible(this, idsCircuitos[i]);

                    // Circuits with no stored points are skipped entirely here. The single-circuit
                    // branch below has no such check, and there an empty list only adds an empty
                    // polyline, because the marker helpers draw nothing for it.
                    if(points.size() > 0) {
                        if(!hideMarkers) {
                            // DIRECTION MARKERS.
                            addDirectionMarkers(points, directionIcons[i % 5]);

                            // START & END MARKERS.
                            addStartEndMarkers(points);
                        }

                        drawColor = hideMarkers ? getResources().getColor(R.color.transparente) : colors[i % 5];
                        PolylineOptions line = new PolylineOptions();
                        line.color = drawColor;
                        line.width = 5f;
                        // currentRouteOptions keeps the options of the last route drawn; with
                        // several circuits, that is the last one in the loop.
                        currentRouteOptions = line.addAll(points);
                        routePolylines.add(map.addPolyline(currentRouteOptions));
                    }
                }
                // With all circuits shown, POIs of every modality of the event are added; with one
                // circuit, only the selected modality's POIs are added.
                poiIds = Modalidad.getIdsModalidades(this, eventoId);
            } else {
                // HAY UN CIRCUITO X.
                // RECORRIDO.
                hideMarkers = Circuito.isInvisible(this, idCircuito);
                points = Recorrido.getRecorridoCircuito(this, idCircuito);

                if(!hideMarkers) {
                    // DIRECTION MARKERS.
                    addDirectionMarkers(points, directionIcons[SpectatorUtils.indexOfModality(
                            Modalidad.getModalidad(this, modalidadId), Modalidad.getModalidades(this, eventoId)) % directionIcons.length]);

                    // START & END MARKERS.
                    addStartEndMarkers(points);
                }

                drawColor = hideMarkers ? getResources().getColor(R.color.transparente) :
                        colors[SpectatorUtils.indexOfModality(
                                Modalidad.getModalidad(this, modalidadId), Modalidad.getModalidades(this, eventoId)) % 5];
                PolylineOptions line = new PolylineOptions();
                line.color = drawColor;
                line.width = 5f;
                currentRouteOptions = line.addAll(points);
                routePolylines.add(map.addPolyline(currentRouteOptions));
                poiIds = new int[]{modalidadId};
            }

            // PUNTOS DE INTERES
            PoiMarkerHelper.addPoiMarkers(this, poiIds, preferences.getBoolean("key_pois", true), map, poiMarkers);
        }

        // The zoom is retried after one second because zoomToCircuito does nothing until the map
        // has finished loading.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                zoomToCircuito();
            }
        }, 1000L);
    }

    private void startPositionUpdates() {
        // Stopping first clears the old timer and task, so each start builds both anew and no two
        // timers run at once.
        stopPositionUpdates();

        final boolean usaEstimas = preferences.getBoolean("key_estimas", true);
        // Period in milliseconds: 60000 without a modality; otherwise the modality's estimation
        // frequency when estimates are on, or the event's location frequency when they are off. A
        // period of zero or less makes schedule throw, which the catch below swallows, so no
        // updates run.
        final long repeatDelay = modalidad == null ?
                60000L : (usaEstimas ? modalidad.getFrecuenciaEstimasMs() : evento.getFrecuenciaLocalizacionMs());

        if(updateTask == null) {
            updateTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer thread, not the main thread. The request is built here,
                    // and the view changes are posted with runOnUiThread.
                    final String ids = Participante.getIds(EventoActivity.this, evento.getId()); // ignora modalidad

                    // With show-all on, the event-wide endpoint is used with an extra flag for
                    // special users; otherwise only the locally known participant ids are
                    // requested. Both carry the GMT offset and the estimates flag as "1" or "0".
                    geoRequest = new GsonRequest<>(showAllParticipants ?
                            Constants.Endpoints.GetEventParticipantLocations.url :
                            Constants.Endpoints.GetParticipantsLocations.url,

                            showAllParticipants ?
                                    new String[]{"gmt", "id_evento", "estimas", "extra"} :
                                    new String[]{"gmt", "ids_participantes", "id_evento", "estimas"},
                            showAllParticipants ?
                                    new String[]{Utility.getTimezoneOffset(), String.valueOf(evento.getId()),
                                            usaEstimas ? "1" : "0", Utility.isSpecialUser((EventoActivity.this)) ? "1" : "0"} :
                                    new String[]{Utility.getTimezoneOffset(), ids, String.valueOf(evento.getId()),
                                            usaEstimas ? "1" : "0"},
                            new com.google.gson.reflect.TypeToken<ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>>(){}.getType());

                    geoRequest.listener = EventoActivity.this;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleUpdateText.setText(getString(R.string.proxima_actualizacion) + ":");
                            countdownChrono.setVisibility(View.VISIBLE);
                            // The countdown base is the wall-clock time of the next run, which is
                            // now plus the period, so it counts down to the next tick.
                            countdownChrono.setBase(System.currentTimeMillis() + repeatDelay);
                            countdownChrono.start();

                            setMapProgressVisible((ids != null && ids.length() != 0) || showAllParticipants);
                        }
                    });

                    // Nothing is sent when there are no ids and show-all is off, or when the
                    // network is down; the next tick tries again.
                    if((ids != null && ids.length() != 0) || showAllParticipants) {
                        if (Utility.isNetworkAvailable(EventoActivity.this)) {
                            RequestManager.addRequestWithProgress(EventoActivity.this, geoRequest, null);
                        }
                    }
                }
            };
        }

        if(updateTimer == null) {
            updateTimer = new Timer();
        }

        try {
            // The first run happens at once with delay 0, then it repeats every repeatDelay
            // milliseconds.
            updateTimer.schedule(updateTask, 0, repeatDelay);
        } catch (Exception ex) {
            // could be: java.lang.IllegalStateException.
            // un timer no puede ser reiniciado una vez cancelado.
        }
    }

    private void stopPositionUpdates() {
        if(countdownChrono != null) {
            countdownChrono.stop();
        }

        if(updateTimer != null) {
            // cancel lets a run already in progress finish but schedules no more; nulling both
            // fields lets startPositionUpdates rebuild them, since a cancelled Timer cannot be
            // reused.
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
            updateTask = null;
        }
    }

    final void zoomToParticipants() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Collects participants marked visible and filters them again by the selected modality,
        // counting how many points went into the bounds.
        List<Participante> conPosicion = Participante.getAllVisible(EventoActivity.this, modalidadId, evento.getId());
        LatLng single = null;
        int count = 0;

        for(int i=0; i<conPosicion.size(); i++) {
            if (isModalidadVisible(conPosicion.get(i).idModalidad)) {
                Participante next = conPosicion.get(i);
                single = new LatLng(next.latitud, next.longitud);
                builder.include(single);
                count++;
            }
        }

        // A single participant gets a fixed zoom of 15 centred on them, because bounds around one
        // point would zoom in to the limit. With none, build throws and the camera stays where it
        // is; otherwise the bounds are fitted with 100 px padding.
        if(count == 1) {
            // Hay un solo participante visible.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(single, 15.0f));
        } else {
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            } catch(Exception ex) {
                // builder.build() falla si no hay puntos.
            }
        }
    }

    final void zoomToCircuito() {
        Log.d("aaa", "mapLoaded: " + mapLoaded);
        // Needs a modality other than 0 and a loaded map. With all modalities, -1 is passed as the
        // circuit id together with the event id and a 0.002 margin, and the result is fitted with
        // 10 px padding; a null result leaves the camera alone.
        if(modalidadId != 0 && mapLoaded) {
            int idCircuito = modalidadId == -1 ? -1 : Modalidad.getIdCircuitoModalidad(this, modalidadId);
            LatLngBounds startEnd = Circuito.getEnfoqueCircuito(this, idCircuito, eventoId, .002d);
            if(startEnd != null && map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(startEnd, 10));
            }
        }
    }

    private void setupNotificationMenu() {
        // If the content view cannot be reached, the menu is not built and slidingMenuFailed stops
        // the notifications button from toggling it.
        try {
            findViewById(android.R.id.content);
        } catch(Exception ex) {
            slidingMenuFailed = true;
            return;
        }

        // onCreate calls this and onRefresh calls it again; each call builds a new SlidingMenu and
        // reassigns leftMenu and the notification views.
        leftMenu = new SlidingMenu(EventoActivity.this);
        View notificationsMenuView;
        notificationsMenuView = getLayoutInflater().inflate(R.layout.view_sliding_menu_left, null);
        leftMenu.setMode(SlidingMenu.LEFT);
        leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        leftMenu.setBehindOffset(100);
        leftMenu.setHorizontalScrollBarEnabled(false);
        leftMenu.setFadeDegree(0.35f);
        // The menu takes half the screen width; the shadow and fade only affect how it looks while
        // sliding.
        leftMenu.setBehindWidth(Utility.getScreenWidth(EventoActivity.this) / 2);
        leftMenu.setFadeEnabled(true);
        leftMenu.setShadowWidth(10);
        leftMenu.setShadowDrawable(R.drawable.shadow_sliding_menu_left);

        try {
            leftMenu.attachToActivity(EventoActivity.this, SlidingMenu.SLIDING_CONTENT);
        } catch(Exception ex) {
            slidingMenuFailed = true;
            return;
        }

        // Swiping is off until the first open through the button; the open listener then turns it
        // on and reloads both the list and the toggle.
        leftMenu.setSlidingEnabled(false);
        leftMenu.setSecondaryMenu(notificationsMenuView);
        notificationsList = (ListView) notificationsMenuView.findViewById(R.id.listViewNotificaciones);

        noNotificationsText = (TextView) notificationsMenuView.findViewById(R.id.textViewSinNotificaciones);
        final ProgressBar progressBar = (ProgressBar) notificationsMenuView.findViewById(R.id.progressBarNotificacion);
        final ToggleButton toggle = (ToggleButton) notificationsMenuView.findViewById(R.id.toogleButtonNotificacion);

        // Toggle: cargar estado actual.
        loadNotificationToggle(toggle);
        leftMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                loadNotifications(progressBar);
                loadNotificationToggle(toggle);
                leftMenu.setSlidingEnabled(true);
            }
        });

        loadNotifications(progressBar); // Inicial.
    }

    /**
     * Cargar lista de participantes y setear en adapter.
     */
    final void refreshParticipantList() {

        List<Participante> participantes = null;
        // The modality filter comes from preferences, but an event with only one modality always
        // lists everyone, using -1.
        int modalityIdFilter = Utility.getModalityId(preferences, eventoId, this);
        boolean uniqueModality = Modalidad.getModalidades(this, eventoId).size() == 1;

        if(uniqueModality) {
            modalityIdFilter = -1;
        }

        if(modalityIdFilter == -1) {
            // With -1 all event participants are listed, otherwise only that modality's; the
            // in-progress flag is passed through to both queries.
            participantes = Participante.getAll(EventoActivity.this, modalityIdFilter, evento.getId(), evento.enCurso());
        } else {
            participantes = Participante.getParticipantesModalidad(EventoActivity.this, modalityIdFilter, evento.enCurso());
        }

        // Ordenados por nombre o por dorsal.
        final Collator collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength ignores case and accent differences when ordering names, so "Álvaro"
        // and "alvaro" compare equal and sit together.
        collator.setStrength(Collator.PRIMARY);
        if (!filterByDorsal) {
            Collections.sort(participantes, new Comparator() {

                public int compare(Object o1, Object o2) {
                    Participante participante1 = (Participante) o1;
                    Participante participante2 = (Participante) o2;
                    return collator.compare(participante1.getNombre(), participante2.getNombre());
                }
            });
        } else {
            // Bib order is ascending by number; equal numbers return 0 and keep their relative
            // order, since Collections.sort is stable.
            Collections.sort(participantes, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Participante participante1 = (Participante) o1;
                    Participante participante2 = (Participante) o2;

                    if(participante1.getDorsal() > participante2.getDorsal()) {
                        return 1;
                    } else if(participante1.getDorsal() < participante2.getDorsal()){
                        return -1;
                    }
                    return 0;
                }
            });
        }
        participantesAdapter = new ParticipanteAdapter(EventoActivity.this, participantes);
        participantesAdapter.showDorsal = filterByDorsal;
        participantsList.setAdapter(participantesAdapter);
        // The switch label names the other mode: while sorting by bib it offers name, and the
        // reverse.
        changeFilterText.setText(getString(filterByDorsal ? R.string.nombre : R.string.dorsal));

        // The empty text is shown when the list is null or has no entries, and hidden otherwise.
        if(participantes == null || participantes.size() == 0) {
            TextView noParticipantsText = (TextView) participantsMenuView.findViewById(R.id.textViewSinParticipantes);
            noParticipantsText.setVisibility(View.VISIBLE);
        } else {
            TextView noParticipantsText = (TextView) participantsMenuView.findViewById(R.id.textViewSinParticipantes);
            noParticipantsText.setVisibility(View.GONE);
        }
    }

    private void setupRayMenu() {
        // Items are removed before adding, so repeated calls from onRefresh and
        // showParticipantPositions never stack duplicate buttons.
        rayMenu.itemLayout.removeAllViews();
        rayMenu.setVisibility(View.VISIBLE);
        final int itemCount = rayMenuIconsGroup.length;

        // This local value shadows the field and only picks the icon set; each item's action reads
        // the preference again when tapped.
        boolean showAllParticipants = PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean(
                "preferences.nowrun.ver_todos", true);
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(EventoActivity.this);
            item.setBackgroundResource(R.drawable.background_ray_menu_item);
            item.setPadding(4, 4, 4, 4);
            item.setImageResource(showAllParticipants ? rayMenuIconsPerson[i] : rayMenuIconsGroup[i]);
            final int index = i;
            // Every action is refused with a toast until isReady is true, because rightMenu,
            // evento state and the markers are only complete after onRefresh.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isReady) {
                        switch (index) {
                            case 0: // refrescar posiciones
                                // A refresh is refused before the start or after the end;
                                // otherwise the timer is restarted, and its first run fires at
                                // once.
                                if(!evento.comenzado()) {
                                    Toast.makeText(EventoActivity.this, evento.getDenominacion() + " " +
                                            getString(R.string.todavia_sin_comenzar), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                if(evento.terminado()) {
                                    Toast.makeText(EventoActivity.this, evento.getDenominacion() + " " +
                                            getString(R.string.ha_terminado), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                stopPositionUpdates();
                                startPositionUpdates();

                                break;
                            case 1: // centra mapa participantes
                                // With no participant selected, a toast is shown and the
                                // participant menu opens so the user can pick one.
                                if(Participante.algunParticipanteVisible(EventoActivity.this, modalidadId, eventoId)) {
                                    zoomToParticipants();
                                } else {
                                    Toast.makeText(EventoActivity.this, R.string.debes_seleccionar_participante, Toast.LENGTH_LONG).show();
                                    rightMenu.toggle();
                                }

                                if(Utility.isSpecialUser(EventoActivity.this)) {
                                    // Alterna el area del circuito mas grande.
                                    circuito = Circuito.getCircuitoMasGrande(EventoActivity.this, eventoId);
                                    // Same widened box as isInsideCircuit, drawn as a four-corner
                                    // outline in the area colour.
                                    double latTop = circuito.getLatitudLimiteSuperior() + .003;
                                    double lngRight = circuito.getLongitudLimiteSuperior() + .003;
                                    double latBottom = circuito.getLatitudLimiteInferior() - .003;
                                    double lngLeft = circuito.getLongitudLimiteInferior() - .003;
                                    PolygonOptions polygonOptions = new PolygonOptions();
                                    LatLng[] latlngs = new LatLng[] {
                                            new LatLng(latTop, lngLeft),
                                            new LatLng(latTop, lngRight),
                                            new LatLng(latBottom, lngRight),
                                            new LatLng(latBottom, lngLeft)
                                    };
                                    polygonOptions.points.addAll(Arrays.asList(latlngs));
                                    polygonOptions.strokeWidth = 2f;
                                    polygonOptions.strokeColor = getResources().getColor(R.color.area);

                                    // The old outline is removed on every press. It is redrawn
                                    // only when areaVisible was true, so presses alternate: draw,
                                    // remove, draw.
                                    if(areaPolygon != null) {
                                        try {
                                            areaPolygon.delegate.remove();
                                        } catch (RemoteException ex) {
                                            throw new RuntimeRemoteException(ex);
                                        }
                                    }

                                    if(areaVisible) {
                                        areaPolygon = map.addPolygon(polygonOptions);
                                    }
                                    areaVisible = !areaVisible;
                                }
                                break;
                            case 2: // centra mapa circuito.
                                // With a specific modality that has no circuit (id 0), the user is
                                // told to pick one instead of zooming to nothing.
                                if(modalidadId != -1 && Modalidad.getIdCircuitoModalidad(EventoActivity.this, modalidadId) == 0) {
                                    Toast.makeText(EventoActivity.this, R.string.debes_seleccionar_circuito, Toast.LENGTH_LONG).show();
                                    break;
                                }

                                zoomToCircuito();
                                break;
                            case 3: // Todos o participantes.
                                if(!evento.comenzado()) {
                                    Toast.makeText(EventoActivity.this, evento.getDenominacion() + " " +
                                            getString(R.string.todavia_sin_comenzar), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                // showAllParticipantes holds the value before the flip. If it was
                                // true, show-all is now off and the null update only hides
                                // unselected markers; if it was false, show-all is now on and
                                // every position is fetched.
                                boolean showAllParticipantes = PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean(
                                        "preferences.nowrun.ver_todos", true);
                                PreferencesManager.getInstance(EventoActivity.this).editor.putBoolean(
                                        "preferences.nowrun.ver_todos", !showAllParticipantes).commit();

                                GsonRequest<ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>> request = new GsonRequest<>(Constants.Endpoints.GetEventParticipantLocations.url,
                                        new String[]{"id_evento", "gmt", "estimas", "extra"},
                                        new String[]{String.valueOf(evento.getId()), Utility.getTimezoneOffset(), estimasEnabled ? "1" : "0", Utility.isSpecialUser(EventoActivity.this) ? "1" : "0"},
                                        new com.google.gson.reflect.TypeToken<ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>>() {}.getType());
                                request.listener = new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object response) {
                                        ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>> body = (ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>) response;
                                        setMapProgressVisible(false);

                                        // cargar markers.
                                        if (body != null && body.codigo == 0) {
                                            showParticipantPositions(body.data);
                                        } else {
                                            Toast.makeText(EventoActivity.this, R.string.no_se_puede_mostrar_todos, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError requestError) {
                                        setMapProgressVisible(false);
                                        Toast.makeText(EventoActivity.this, R.string.no_se_puede_mostrar_todos, Toast.LENGTH_LONG).show();
                                    }
                                };

                                if (showAllParticipantes) {
                                    showParticipantPositions(null); // Quitar todos.
                                    // return leaves the click handler at once; it has the same
                                    // effect here as break.
                                    return;
                                } else {
                                    if (Utility.isNetworkAvailable(EventoActivity.this)) {
                                        setMapProgressVisible(true);
                                        RequestManager.addRequestWithProgress(EventoActivity.this, request, null);
                                    } else {
                                        Toast.makeText(EventoActivity.this, R.string.sin_internet, Toast.LENGTH_LONG).show();
                                    }
                                }

                                break;
                        }
                    } else {
                        // Shown when a ray menu item is tapped before onRefresh has set isReady.
                        Toast.makeText(EventoActivity.this, "Cargando evento...\nEspera unos segundos", Toast.LENGTH_LONG).show();
                    }
                }
            };
            rayMenu.addItem(item, listener);
        }
    }

    private void showStartDialog() {
        // The modality name is added only for a specific modality; with all modalities the dialog
        // shows just the event's dates.
        String modalidadLabel = "";
        if(modalidadId != -1) {
            modalidadLabel = getString(R.string.evento_modalidad) + "\"" + modalidad.getDenominacion() + "\" ";
        }

        // No dialog while the activity is finishing, since showing it then would try to attach to
        // a window that is going away.
        if(!isFinishing()) {
            new MaterialDialog.Builder(this).title(evento.getDenominacion())
                    .content(modalidadLabel + getString(R.string.comenzara_el) + " " + evento.getFechaDiaYHora(this, evento.getFechaInicio()) + "\n"
                            + getString(R.string.finalizara_el) + " " + evento.getFechaDiaYHora(this, evento.getFechaFin()))
                    .positiveText(R.string.aceptar)
                    .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void showInfoDialog() {
        // Same content as the start dialog with different labels, and without the isFinishing
        // check, because it runs from user taps.
        String modalidadLabel = modalidadId != -1
                ? getString(R.string.evento_modalidad) + "\"" + modalidad.getDenominacion() + "\" \n"
                : "";

        new MaterialDialog.Builder(this).title(evento.getDenominacion())
                .content(modalidadLabel + getString(R.string.empieza) + " " + evento.getFechaDiaYHora(this, evento.getFechaInicio()) + "\n"
                        + getString(R.string.acaba) + " " + evento.getFechaDiaYHora(this, evento.getFechaFin()))
                .positiveText(R.string.aceptar)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showEndDialog() {
        // The end dialog shows only the finish time, prefixed by the modality name when one is
        // selected.
        String modalidadLabel = "";
        if(modalidadId != -1) {
            modalidadLabel = getString(R.string.evento_modalidad) + "\"" + modalidad.getDenominacion() + "\" \n";
        }

        if(!isFinishing()) {
            new MaterialDialog.Builder(this).title(evento.getDenominacion())
                    .content(modalidadLabel + getString(R.string.finalizo_el) + " " + evento.getFechaDiaYHora(this, evento.getFechaFin()))
                    .positiveText(R.string.aceptar)
                    .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void updateModalidadLabel() {
        // The label appears only for events with more than one modality; with one modality there
        // is nothing to choose from.
        if(Modalidad.getModalidades(this, eventoId).size() > 1) {
            modalidadText.setVisibility(View.VISIBLE);
            if(Utility.getModalityId(preferences, eventoId, this) == -1) {
                modalidadText.setText(getString(R.string.modalidad) + ": " + getString(R.string.todas));
            } else {
                modalidadText.setText(getString(R.string.modalidad) + ": " + Modalidad.getModalidad(this, modalidadId).getDenominacion());
            }
        } else {
            modalidadText.setVisibility(View.GONE);
        }
    }
    // end region HELPERS.
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region LOCATION CALLBACK.
    @Override
    public void a(Location location) {
        // Accuracy is in metres. A fix is accepted only when it is better than 100 and
        // locationUpdates is above 2, so the first three callbacks are always ignored. The fourth
        // callback is the first that can be accepted.
        float accuracy = 100;
        if(location.getAccuracy() < accuracy && locationUpdates > 2) {
            stopLocationUpdates();
            Toast.makeText(EventoActivity.this, R.string.evento_localizado, Toast.LENGTH_LONG).show();

            // marker de mi posicion.
            if(myLocationMarker != null) {
                myLocationMarker.remove();
            }

            MarkerOptions myPositionOptions = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()));
            myPositionOptions.title = "Me";
            Marker myPositionMarker = map.addMarker(myPositionOptions);

            myLocationMarker = myPositionMarker;

            LatLngBounds startEnd;
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            // The camera fits the circuit together with the user's point, using a 0.002 margin and
            // 100 px padding; with modality 0 the camera does not move.
            if(modalidadId != 0) {
                int idCircuito = modalidadId == -1 ? -1 : Modalidad.getIdCircuitoModalidad(this, modalidadId);
                startEnd = Circuito.getEnfoqueMe(this, idCircuito, eventoId, .002d, lat, lng);
                if(startEnd != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(startEnd, 100));
                }
            }

            // The local evento here shadows the field; it is the event currently in progress,
            // compared by id with the one on screen.
            Evento evento = Evento.getEventoEnCurso(this);
            if(Utility.isParticipant(this) && evento != null && evento.getId() == this.evento.getId()) {
                // mandar mi posicion al server y luego recargar estimas
                Participante.actualizarGeolocalizacionParticipante(this, Integer.valueOf(
                        PreferencesManager.getPreferences(this).getString(
                                "preferences.nowrun.id_participante", "0")),
                        location.getLatitude(), location.getLongitude(), (int) location.getAltitude());
                // The position is stored locally, then sent with speed rounded to two decimals,
                // accuracy and battery level. The id_modalidad comes from the in-progress event.
                RequestManager.addRequestWithProgress(this, new GsonRequest(Constants.Endpoints.UpdateParticipantGeolocation.url,
                        new String[]{"dni_participante", "id_modalidad", "id_participante", "id_evento",
                                "latitud", "longitud", "velocidad", "precision", "bateria"},
                        new String[]{
                                PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                                evento == null ? "0" : String.valueOf(evento.getIdModalidad()),
                                PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                                String.valueOf(eventoId),
                                String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()),
                                String.valueOf(Utility.roundFloat(location.getSpeed(), 2)),
                                String.valueOf(location.getAccuracy()),
                                String.valueOf(Utility.getBatteryLevel(this))},
                        new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {}.getType()), null);
                // Restarting the timer runs a fresh location request at once, so estimates reflect
                // the position just sent.
                stopPositionUpdates();
                startPositionUpdates();
            }
        } else if(locationUpdates > 10){

            // No puede obtener la localizacion.
            onLocationUnavailable();
            stopLocationUpdates();
        }
        // The count still grows after updates stop, so a later callback is judged against the
        // higher count.
        locationUpdates++;
    }
    // end region LOCATION CALLBACK.
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region GEOLOCALIZACION ESTIMA CALLBACK.
    @Override
    public void onSuccess(Object response) {
        ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>> body = (ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>) response;
        // Only code 0 is applied. The positions are saved, then markers are moved off the main
        // thread; LocationsUpdatedCallback runs once all moves are queued.
        if(body != null && body.codigo == 0) {

            Participante.updateGeolocalizacion(EventoActivity.this, body.data);
            ParticipantUpdater updater = new ParticipantUpdater();
            updater.onDone = new LocationsUpdatedCallback(EventoActivity.this);
            setMapProgressVisible(true);
            updater.updateMarkersAsync(body.data);
        } else {
            setMapProgressVisible(false);
        }
    }

    @Override
    public void onError(VolleyError requestError) {
        // A failed request only hides the spinner; the timer keeps running, so the next tick
        // retries.
        setMapProgressVisible(false);
    }
    // end region GEOLOCALIZACION ESTIMA CALLBACK.
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region MAP CALLBACKS.
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // mapLoaded is reset because a new map has not yet rendered; onMapLoaded sets it again and
        // zooms.
        mapLoaded = false;
        this.map.setOnMapLoadedCallback((OnMapLoadedCallback) this);

        applyMapType();
        this.map.setOnMarkerClickListener((OnMarkerClickListener) this);
        try {
            // The camera listener and UI settings are set through their delegates; a
            // RemoteException is rethrown as the unchecked RuntimeRemoteException.
            this.map.delegate.setOnCameraChangeListener(new OnCameraChangeStub(this));
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }

        UiSettings mapSettings = this.map.getUiSettings();
        try {
            mapSettings.delegate.setCompassEnabled(false);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            mapSettings.delegate.setMapToolbarEnabled(false);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }

        // When online, the circuits are downloaded only if the token stored under the event id
        // differs from the event's change token; otherwise the circuits already stored are used
        // and participants load directly.
        if (Utility.isNetworkAvailable(this)) { // descargar circuito si ha cambiado el token del evento.
            if(!PreferencesManager.getInstance(EventoActivity.this).preferences.getString(String.valueOf(evento.getId()), "")
                    .equals(evento.getCambioToken())) {

                RequestManager.addRequestWithProgress(EventoActivity.this, circuitosRequest, null);
            } else {
                loadParticipants();
                circuito = Circuito.getCircuitoMasGrande(EventoActivity.this, eventoId);
            }
        } else {
            // Offline startup shows a retry message; tapping the status bar goes through onClick,
            // which retries the same chain.
            setMapProgressVisible(false);
            Toast.makeText(EventoActivity.this, R.string.sin_internet, Toast.LENGTH_LONG).show();
            denominationText.setText(R.string.no_tienes_internet);
            titleUpdateText.setText(R.string.pulsa_para_volver_a_intentar);
            statusBar.setOnClickListener(EventoActivity.this);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each camera change above zoom 20 zooms out one level, which caps the zoom; a pinch to 21
        // springs back to 20.
        if(cameraPosition.zoom > 20f) {
            map.moveCamera(CameraUpdateFactory.zoomOut());
        }
    }

    /**
     * Click en marker: alterna la visibilidad del participante.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // POI markers only open their info window. Any other marker is searched for among the
        // participants' start and end markers with a linear scan.
        if(!poiMarkers.contains(marker)) {
            for(int i=0; i<participantMarkers.size(); i++) {
                int idParticipante = participantMarkers.keyAt(i);
                if (participantMarkers.get(idParticipante).startMarker.equals(marker) ||
                        (participantMarkers.get(idParticipante).endMarker != null && participantMarkers.get(idParticipante).endMarker.equals(marker))) {
                    Participante participante = Participante.getItem(this, idParticipante);
                    // A visible participant is hidden by resetting their overlay with the show-all
                    // flag. A hidden one gets a new label marker at their position; an overlay
                    // index of -1 marks an abandon, which uses the abandon background.
                    if(participante.isVisible()) {
                        participantMarkers.get(participante.id).resetMarkers(showAllParticipants);
                    } else {
                        IconGenerator iconFactory = new IconGenerator(EventoActivity.this);
                        String text;
                        MarkerOptions markerOptions = new MarkerOptions().position(participante.latLng()).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

                        if(participantMarkers.get(participante.id).index != -1) {
                            iconFactory.setBackground(IconLoader.getMarkerBackground(participantMarkers.get(participante.id).index));
                        } else {
                            iconFactory.setBackground(getResources().getDrawable(R.drawable.background_abandono));
                        }

                        if(filterByDorsal) {
                            text = participante.generateDorsalWithDate(this, Participante.getMayorDorsal(this, evento.getId()),
                                    estimasEnabled, preferences.getBoolean("key_info_participante", true));
                        } else {
                            text = participante.getNombreIdentificadorWithDate(this, estimasEnabled,
                                    preferences.getBoolean("key_info_participante", true));
                        }

                        markerOptions.icon = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text));
                        participantMarkers.get(participante.id).setEndMarker(map.addMarker(markerOptions));
                    }
                    // Visibility flips in the store and in the adapter's own copies, so the list
                    // checkmarks match the map without reloading.
                    Participante.toggleVisible(EventoActivity.this, participante);
                    for(Participante next : participantesAdapter.participantes) {
                        if(next.id == idParticipante) {
                            next.toggleVisible();
                        }
                    }
                    participantesAdapter.notifyDataSetChanged();
                    break;
                }
            }

        } else {
            marker.showInfoWindow();
        }

        // Returning false lets the map's default marker behaviour run as well.
        return false;
    }

    // al finalizar de cargar el mapa, centrar el circuito.
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        zoomToCircuito();
    }
    // end region MAP CALLBACKS.
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region REFRESH CALLBACK EVENTO ACTIVITY
    @Override
    public void onRefresh() {
        setMapProgressVisible(false);
        // cerrar el dialogo de carga de participantes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(loadingDialog != null && loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                loadingDialog.dismiss();
            }
        } else {
            if(loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        denominationText.setText(evento.getDenominacion());

        // setup sliding menu.
        rightMenu = new SlidingMenu(EventoActivity.this);
        participantsMenuView = getLayoutInflater().inflate(R.layout.view_sliding_menu_rigth, null);
        rightMenu.setMode(SlidingMenu.RIGHT);
        rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        rightMenu.setBehindOffset(100);
        rightMenu.setHorizontalScrollBarEnabled(false);
        rightMenu.setFadeDegree(0.35f);
        // The participant menu is half the screen width plus 150 px, wider than the notification
        // menu so names fit.
        rightMenu.setBehindWidth(Utility.getScreenWidth(this) / 2 + 150);
        rightMenu.setFadeEnabled(true);
        rightMenu.setShadowWidth(10);
        rightMenu.setShadowDrawable(R.drawable.shadow_sliding_menu_rigth);
        // SLIDING_WINDOW attaches the menu to the whole window, unlike the notification menu,
        // which attaches to the content.
        rightMenu.attachToActivity(EventoActivity.this, SlidingMenu.SLIDING_WINDOW);
        rightMenu.setSlidingEnabled(false);
        rightMenu.setSecondaryMenu(participantsMenuView);
        participantsList = (ListView) participantsMenuView.findViewById(R.id.listViewParticipantes);
        filterEditText = (EditText) participantsMenuView.findViewById(R.id.editTextFiltro);
        changeFilterText = (TextView) participantsMenuView.findViewById(R.id.textViewCambiarFiltro);
        searchButton = (ImageView) participantsMenuView.findViewById(R.id.imageViewBuscar);
        refreshParticipantList();

        // eventos.
        filterEditText.addTextChangedListener(new SearchTextWatcher(EventoActivity.this));

        rightMenu.setOnOpenedListener(new MenuOpenedListener(EventoActivity.this));
        rightMenu.setOnClosedListener(new MenuClosedListener(EventoActivity.this));
        participantsList.setOnItemClickListener(EventoActivity.this); // -> mostrar u ocultar participante
        // Long click, which fetches more participant info, is registered only for admins.
        if(Utility.isAdmin(this)) {
            participantsList.setOnItemLongClickListener(EventoActivity.this); // -> mas info del participante
        }
        changeFilterText.setOnClickListener(EventoActivity.this);
        // The menu button was disabled in onCreate until this point, so rightMenu exists before it
        // can be toggled.
        menuButton.setEnabled(true);
        setupNotificationMenu(); // Menu izquierdo: notificaciones.
        setupRayMenu();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                zoomToCircuito();
            }
        }, 1000L);

        // SOS appears for registered participants of this event; abandon also requires that they
        // have not abandoned already; the track button needs only participation.
        if(Evento.participas(this, eventoId) && Utility.isRegistered(this)) {
            sosText.setVisibility(View.VISIBLE);
        }

        if(Evento.participas(this, eventoId) && Utility.isRegistered(this) && !evento.aAbandonado()) {
            abandonText.setVisibility(View.VISIBLE);
        }
        if(Evento.participas(this, eventoId)) {
            trackButton.setVisibility(View.VISIBLE);
        }

        if(!evento.comenzado()) {
            showStartDialog();
        }

        if(evento.terminado()) {
            showEndDialog();
        }

        // Set before the timer starts so that ray menu actions work once updates begin.
        isReady = true;
        if(evento.enCurso()) {
            startPositionUpdates();
            countdownChrono.setVisibility(View.VISIBLE);
        } else if(!evento.comenzado()) {
            titleUpdateText.setText(getString(R.string.comenzara_el) + " " + evento.getFechaDiaYHora(this, evento.getFechaInicio()));
            countdownChrono.setVisibility(View.GONE);
        } else if(evento.terminado()) {
            titleUpdateText.setText(getString(R.string.finalizo_el) + " " + evento.getFechaDiaYHora(this, evento.getFechaFin()));
            countdownChrono.setVisibility(View.GONE);
        }

        // On first use, the participant menu opens after two seconds; the flag is written at once
        // so this happens only once.
        if(PreferencesManager.getInstance(this).preferences.getBoolean("preferences.nowrun.first_time", true)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rightMenu.showMenu();
                }
            }, 2000);
            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.first_time", false).commit();
        }

        // Routes are drawn last, after the markers and menus exist, and drawRoutes then queues its
        // own delayed zoom.
        drawRoutes();
        updateModalidadLabel();
    }
    // end region REFRESH CALLBACK EVENTO ACTIVITY
    ///////////////////////////////////////////////////////////////////////////

    //////////
    @Override
    public void onBackPressed() {
        SlidingMenu slidingMenu = null;

        // Back closes an open menu first, checking the right menu before the left; only with both
        // closed does it ask to confirm leaving.
        if(rightMenu != null && rightMenu.isMenuShowing()) {
            slidingMenu = rightMenu;
        } else if(leftMenu != null && leftMenu.isMenuShowing()){
            slidingMenu = leftMenu;
        }

        if(slidingMenu != null) {
           slidingMenu.toggle();
        } else {
            if (!EventoActivity.this.isFinishing()) {
                new MaterialDialog.Builder(EventoActivity.this).cancelable(false).
                        content(R.string.seguro_salir).positiveText(R.string.si).negativeText(R.string.no)
                        .onPositive(new ExitConfirmCallback(this))
                        .onNegative(new ExitCancelCallback(this))
                        .show();
            }
        }
    }

    //////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the search text resets the filter and restores the search icon.
            case R.id.imageViewBuscar:
                filterEditText.setText("");
                searchButton.setImageResource(R.drawable.ic_action_search);
                filterEditText.clearFocus();
                break;
            case R.id.relativeLayoutBarraEstado:
                denominationText.setText(getString(R.string.configurando) + "...");
                titleUpdateText.setText(R.string.espere);
                if (Utility.isNetworkAvailable(EventoActivity.this)) {
                    setMapProgressVisible(true);

                    // primero descargar circuito, luego volver a intentar
                    if(!PreferencesManager.getInstance(EventoActivity.this).preferences.getString(String.valueOf(evento.getId()), "")
                            .equals(evento.getCambioToken())) {

                        RequestManager.addRequestWithProgress(EventoActivity.this, circuitosRequest, null);
                        break;
                    }

                    // circuito cargado, descargar participantes
                    if(!PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean("PD_" + String.valueOf(evento.getId()), false)) {
                        RequestManager.addRequestWithProgress(EventoActivity.this, participantesRequest, null);
                        break;
                    }

                    // participantes ya descargados, crear marcadores.
                    MarkerInitializer initializer = new MarkerInitializer();
                    initializer.onReady = EventoActivity.this;
                    initializer.createMarkers();

                } else {
                    Toast.makeText(EventoActivity.this, R.string.sin_internet, Toast.LENGTH_LONG).show();
                    denominationText.setText(R.string.no_tienes_internet);
                    titleUpdateText.setText(R.string.pulsa_para_volver_a_intentar);
                    statusBar.setOnClickListener(EventoActivity.this);
                }
                break;
            case R.id.imageViewSlidingMenu:
                // The list is rebuilt only when updateIdentification reports a change, before the
                // menu is toggled.
                if(Utility.updateIdentification(this, filterByDorsal)) {
                    refreshParticipantList();
                }
                rightMenu.toggle();
                break;
            case R.id.imageViewConfiguracion:
                Intent intent = new Intent(EventoActivity.this, AjustesEventoActivity.class);
                intent.putExtra("id.evento.extra.preferences", evento.getId());
                startActivity(intent);
                break;
            case R.id.imageViewCrono:
                Intent intentCrono = new Intent(EventoActivity.this, CronoActivity.class);
                intentCrono.putExtra("id_evento", evento.getId());
                startActivity(intentCrono);
                break;
            case R.id.imageViewTrack:
                Intent intentTrack = new Intent(EventoActivity.this, TrackEventoActivity.class);
                intentTrack.putExtra("id.evento", eventoId);
                startActivity(intentTrack);
                break;
            case R.id.imageViewNotificaciones:
                if(!slidingMenuFailed) {
                    leftMenu.toggle();
                }
                break;
            case R.id.textViewCambiarFiltro:
                // Switching the mode also switches the keyboard to numeric for bib search. The
                // choice is saved, and the labels of the visible participants are regenerated on a
                // background thread.
                filterByDorsal = !filterByDorsal;

                filterEditText.setInputType(filterByDorsal ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                PreferencesManager.getInstance(EventoActivity.this).editor.putBoolean("preferences.nowrun.filtro_dorsal",
                        filterByDorsal).commit();

                // Regenerar los markers con dorsal o nombre.
                final FilterHolder holder = new FilterHolder();
                holder.callback = new FilterAppliedCallback(EventoActivity.this);

                setMapProgressVisible(true);
                final Handler handler = new Handler();
                final List<Participante> participantes = Participante.getAllVisible(EventoActivity.this, -1, evento.getId());
                final IconGenerator iconFactory = new IconGenerator(EventoActivity.this);
                // markerWorker keeps the last worker started, so later code can reach the one
                // currently regenerating labels.
                new Thread(markerWorker = new MarkerWorker(holder, participantes, handler, iconFactory)).start();
                break;
            case R.id.textViewSos:
                Intent sosIntent = new Intent(this, SosActivity.class);
                startActivity(sosIntent);
                break;
            case R.id.imageViewLoc:
                new MaterialDialog.Builder(this).cancelable(false).content(R.string.geolocalizarme)
                        .positiveText(R.string.si).negativeText(R.string.no)
                        .onPositive(new GeolocateConfirmCallback(this))
                        .onNegative(new GeolocateCancelCallback(this))
                        .show();
                break;
            case R.id.textViewAbandonar:
                // The leave request is built up front and handed to the confirm callback; the
                // negative button gets its own callback.
                GsonRequest<ResponseBase> abandonRequest = new GsonRequest<>(Constants.Endpoints.LeaveEvent.url,
                        new String[]{"id_evento", "id_modalidad", "id_participante"},
                        new String[]{String.valueOf(evento.getId()), String.valueOf(evento.getIdModalidad()),
                                PreferencesManager.getInstance(this).preferences.getString(
                                        "preferences.nowrun.id_participante", "0")},
                        new AbandonTypeToken(EventoActivity.this).getType());
                abandonRequest.listener = new AbandonCallback(EventoActivity.this);

                new MaterialDialog.Builder(this).cancelable(false).title(getString(R.string.abandonar) + " " + evento.getDenominacion())
                        .content(R.string.confirmar_abandono)
                        .positiveText(R.string.si).negativeText(R.string.no)
                        .onPositive(new AbandonConfirmCallback(this, abandonRequest))
                        .onNegative(new AbandonCancelCallback(this))
                        .show();
                break;
            case R.id.textViewModalidad:
                showInfoDialog();
                break;
            case R.id.imageViewInfo:
                showInfoDialog();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The screen is kept on unless the user is registered and some event is in progress.
        if(!Utility.isRegistered(this) || !Evento.algunEventoEnCurso(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_evento);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; everything that needs it waits for that callback.
        mapFragment.getMapAsync(this);

        // cargar los elementos xml en variables.
        preferences = PreferenceManager.getDefaultSharedPreferences(EventoActivity.this);
        menuButton = (ImageView) findViewById(R.id.imageViewSlidingMenu);
        menuButton.setEnabled(false);
        settingsButton = (ImageView) findViewById(R.id.imageViewConfiguracion);
        notificationsButton = (ImageView) findViewById(R.id.imageViewNotificaciones);
        statusBar = findViewById(R.id.relativeLayoutBarraEstado);
        denominationText = (TextView) findViewById(R.id.textViewDenominacion);
        titleUpdateText = (TextView) findViewById(R.id.textViewTituloActualizacion);
        modalidadText = (TextView) findViewById(R.id.textViewModalidad);
        modalidadText.setOnClickListener(EventoActivity.this);
        countdownChrono = (CountdownChronometer) findViewById(R.id.chronometer);
        mapProgressBar = (ProgressBar) findViewById(R.id.progressBarMap);
        trackButton = (ImageView) findViewById(R.id.imageViewTrack);
        sosText = (TextView) findViewById(R.id.textViewSos);
        abandonText = (TextView) findViewById(R.id.textViewAbandonar);
        raceChronometer = (Chronometer) findViewById(R.id.textViewChrono);
        raceTimeLayout = (LinearLayout) findViewById(R.id.linearLayoutTiempoCarrera);
        weatherIcon = (ImageView) findViewById(R.id.imageViewWeatherIcon);
        findViewById(R.id.imageViewInfo).setOnClickListener(this);
        weatherTempText = (TextView) findViewById(R.id.textViewWeatherTemp);
        findViewById(R.id.imageViewLoc).setOnClickListener(this);

        // banners corporativos
        slider = (SliderLayout) findViewById(R.id.slider);

        // ray menu.
        rayMenu = (RayMenu) findViewById(R.id.ray_menu);

        // struct de markers de participantes.
        participantMarkers = new SparseArray<>();
        markers = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            openMenuOnStart = NotificationHelper.hasNotificationType(extras);
            // The event id comes as a string extra; a missing or non-numeric value makes
            // Integer.valueOf throw.
            eventoId = Integer.valueOf(extras.getString("id_evento"));
            Log.d("acra" , "EventoActivity: " + "extras != null");
        } else {
            Log.d("acra" , "EventoActivity: " + "extras == null");
        }

        Log.d("acra", "EventoActivity: idEvento: " + eventoId);

        if(eventoId == 0) {
            finish();
        }

        // The button to open CronoActivity is shown and wired only for events that have timing.
        evento = Evento.getEventId(EventoActivity.this, eventoId);
        if(evento.hasCrono()) {
            View viewCrono = findViewById(R.id.imageViewCrono);
            viewCrono.setVisibility(View.VISIBLE);
            viewCrono.setOnClickListener(EventoActivity.this);
        }
        modalidadId = Utility.getModalityId(preferences, eventoId, this);
        showPois = preferences.getBoolean("key_pois", true);

        // Images show the launcher icon while loading, on an empty URI and on failure, and are
        // cached in memory and on disk.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageResOnLoading = R.mipmap.ic_launcher;
        builder.imageResForEmptyUri = R.mipmap.ic_launcher;
        builder.imageResOnFail = R.mipmap.ic_launcher;
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.considerExifParams = true;
        builder.displayer = new SimpleBitmapDisplayer();
        imageOptions = builder.build();

        // Must run after the views are looked up, since it writes to countdownChrono and
        // titleUpdateText.
        refreshEventState();

        // banners.
        slider.setPresetTransformer(Transformer.Default);
        slider.setPresetIndicator(PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        slider.setDuration(5000L);
        slider.setCustomIndicator(new PagerIndicator(this));

        // Banners stored locally are shown at once, then a request fetches the current list,
        // handled by BannerUrlsCallback.
        showBannerImages(ResponseUrlImagesBannerMapa.getAll(this, eventoId));
        GsonRequest<ResponseBase<List<String>>> bannerRequest = new GsonRequest<>(Constants.Endpoints.GetMapBanners.url,
                new String[]{"id_evento"}, new String[]{String.valueOf(eventoId)}, new BannerUrlsTypeToken(EventoActivity.this).getType());
        bannerRequest.listener = new BannerUrlsCallback(EventoActivity.this);
        RequestManager.addRequestWithProgress(EventoActivity.this, bannerRequest, null);


        // Built now but sent later, from loadParticipants or the status bar retry, once the map
        // and circuits are ready.
        participantesRequest = new GsonRequest<>(Constants.Endpoints.GetEventParticipants.url,
                new String[]{"id_evento", "gmt", "extra"}, new String[]{String.valueOf(evento.getId()), Utility.getTimezoneOffset(), Utility.isSpecialUser(EventoActivity.this) ? "1" : "0"},
                new com.google.gson.reflect.TypeToken<ResponseBase<ArrayList<Participante>>>() {}.getType());
        participantesRequest.listener = new ParticipantesCallback(EventoActivity.this);


        circuitosRequest = new GsonRequest<>(Constants.Endpoints.GetEventCircuits.url,
                new String[]{"id_evento"}, new String[]{String.valueOf(evento.getId())},
                new com.google.gson.reflect.TypeToken<ResponseBase<ArrayList<ResponseCircuito>>>() {}.getType());
        circuitosRequest.listener = new ResultCallback() {

            @Override
            public void onSuccess(Object response) {
                ResponseBase<ArrayList<ResponseCircuito>> body = (ResponseBase<ArrayList<ResponseCircuito>>) response;
                // The retry click is removed once circuits arrive, so the status bar stops acting
                // as a button.
                statusBar.setOnClickListener(null);

                if (body != null && body.codigo == 0) {
                    // For each circuit, its route, its data and its POIs are stored, with the POIs
                    // keyed by the modality that uses the circuit; then the largest circuit
                    // becomes the inside-area reference.
                    for (ResponseCircuito next : body.data) {
                        Recorrido.addRecorrido(EventoActivity.this, next.getRecorrido(), next.getCircuito().getId());
                        Circuito.addCircuito(EventoActivity.this, next.getCircuito());
                        Poi.addPois(EventoActivity.this, next.getPois(), Modalidad.getIdModalidadByIdCircuito(EventoActivity.this, next.getCircuito().getId()));
                    }
                    circuito = Circuito.getCircuitoMasGrande(EventoActivity.this, eventoId);
                }

                // Guardar en prefs el token del evento descargado.
                PreferencesManager.getInstance(EventoActivity.this).editor.putString(String.valueOf(evento.getId()),
                        evento.getCambioToken()).commit();
                loadParticipants();
            }

            @Override
            public void onError(VolleyError requestError) {
                setMapProgressVisible(false);
                Toast.makeText(EventoActivity.this, R.string.error_conexion, Toast.LENGTH_LONG).show();
            }
        };

        showAllParticipants = PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean(
                "preferences.nowrun.ver_todos", true);
        filterByDorsal = PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean(
                "preferences.nowrun.filtro_dorsal", false);

        // The map spinner shows from the start and is hidden in onRefresh or on a failure.
        setMapProgressVisible(true);
        setupNotificationMenu();
        // Launched from a notification, the notification menu opens after two seconds, once it has
        // been built above.
        if(extras != null && openMenuOnStart) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    leftMenu.toggle();
                }
            }, 2000);
        }

        // The spectator action is sent with "1" here and with "2" in onDestroy.
        SpectatorUtils.sendSpectatorAction(this, eventoId, "1");
    }

    @Override
    public void onDestroy() {
        // An open loading dialog is dismissed so it does not outlive the activity's window.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The timer thread is stopped so no more requests are sent once the screen is gone.
        stopPositionUpdates();

        SpectatorUtils.sendSpectatorAction(this, eventoId, "2");

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final Participante participante = participantesAdapter.getItem(pos);
        GsonRequest request = new GsonRequest<>(
                Constants.Endpoints.GetParticipantLocation.url,
                new String[]{"gmt", "id_participante", "id_evento", "estimas"},
                new String[]{Utility.getTimezoneOffset(), String.valueOf(participante.id), String.valueOf(evento.getId()),
                        preferences.getBoolean("key_estimas", true) ? "1" : "0"},
                new ParticipanteTypeToken(EventoActivity.this).getType());

        request.listener = new ParticipanteClickCallback(EventoActivity.this, participante);
        // Before the start nothing can be toggled. A visible participant is hidden at once; a
        // hidden one is marked as searching and their location is fetched, with
        // ParticipanteClickCallback handling the reply.
        if(evento.comenzado()) {
            if(participante.isVisible()) {
                participantToggled = true;
                participante.toggleVisible(EventoActivity.this);
                // Show-all is passed on only when the participant is inside the circuit area, so a
                // point outside it is not kept on screen by show-all.
                participantMarkers.get(participante.id).resetMarkers(showAllParticipants && isInsideCircuit(participante.latLng()));
            } else {
                participante.buscando = true; // activado linea pequeña progress bar participante
                RequestManager.addRequestWithProgress(EventoActivity.this, request, null);
            }
            // Refreshing the adapter shows the searching bar or the cleared checkmark right away.
            participantesAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(EventoActivity.this, R.string.prueba_sin_comenzar, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // Admin-only detail request. It is sent only when online and carries the selected
        // modality, not necessarily the participant's own.
        if(Utility.isNetworkAvailable(EventoActivity.this)) {
            GsonRequest<ResponseBase<ResponseMasInfoParticipante>> request = new GsonRequest<>(Constants.Endpoints.GetParticipantInfo.url,
                    new String[]{"gmt", "id_evento", "id_modalidad", "id_participante"},
                    new String[]{Utility.getTimezoneOffset(), String.valueOf(eventoId), String.valueOf(modalidadId), String.valueOf(participantesAdapter.getItem(pos).id)},
                    new com.google.gson.reflect.TypeToken<ResponseBase<ResponseMasInfoParticipante>>(){}.getType());
            request.listener = new ParticipanteInfoCallback(EventoActivity.this, pos);
            setMapProgressVisible(true);
            RequestManager.addRequestWithProgress(EventoActivity.this, request, null);
        } else {
            Toast.makeText(EventoActivity.this, R.string.sin_internet, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop while the screen is not visible; onResume restarts them when the event is
        // in progress.
        stopPositionUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check Google Play service version availability.
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A status of 0 means Play services are available. A recoverable problem shows the system
        // dialog; any other error closes the screen.
        if (status != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this).show();
            } else {
                finish();
            }
        }

        estimasEnabled = preferences.getBoolean("key_estimas", true);
        int newModalidadId = Utility.getModalityId(preferences, eventoId, this);
        boolean newShowPois = preferences.getBoolean("key_pois", true);
        // refrescar modalidad cuando vienes de las prefs y la has cambiado.
        if(isReady && newModalidadId != modalidadId || showPois != newShowPois) {
            // The previous modality's labels are hidden before the switch; with all modalities
            // selected, this step is skipped.
            if(modalidadId != -1) {
                List<Participante> prevParticipants = Participante.getAllVisible(this, modalidadId, eventoId);
                for (Participante next : prevParticipants) {
                    participantMarkers.get(next.id).endMarker.setVisible(false);
                }
            }

            modalidadId = newModalidadId;
            showPois = newShowPois;
            refreshEventState();
            List<Participante> visibles = Participante.getAllVisible(this, modalidadId, eventoId);
            // Start markers reappear only for the new modality or for participants with modality
            // -1, while every visible participant's label is shown.
            for(Participante next : visibles) {
                if(next.idModalidad == modalidadId || next.idModalidad == -1) {
                    participantMarkers.get(next.id).startMarker.setVisible(true);
                }
                participantMarkers.get(next.id).endMarker.setVisible(true);
            }
            updateModalidadLabel();
            refreshParticipantList();

            // redibujar recorridos.
            if(modalidadId != 0) {
                drawRoutes();
            }

            // When the event has started and show-all is on, only the visibility pass runs over
            // existing markers. When it is off, every position is fetched and redrawn. Before the
            // start, only the visibility pass runs.
            if(evento.comenzado()) { // descargar participantes, dibujar participantes.
                GsonRequest<ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>> request = new GsonRequest<>(Constants.Endpoints.GetEventParticipantLocations.url,
                        new String[]{"id_evento", "gmt", "extra"},
                        new String[]{String.valueOf(evento.getId()), Utility.getTimezoneOffset(), Utility.isSpecialUser(this) ? "1" : "0"},
                        new com.google.gson.reflect.TypeToken<ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>>() {}.getType());
                request.listener = new ResultCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>> body = (ResponseBase<ArrayList<ResponseGeolocalizacionParticipante>>) response;
                        setMapProgressVisible(false);

                        // cargar markers.
                        if (body != null && body.codigo == 0) {

                            showParticipantPositions(body.data);
                        } else {
                            Toast.makeText(EventoActivity.this, R.string.no_se_puede_mostrar_todos, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError requestError) {
                        setMapProgressVisible(false);
                    }
                };

                boolean showAllParticipantes = PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean(
                        "preferences.nowrun.ver_todos", true);

                if (showAllParticipantes) {
                    showParticipantPositions(null);
                } else {
                    if (Utility.isNetworkAvailable(EventoActivity.this)) {
                        setMapProgressVisible(true);
                        RequestManager.addRequestWithProgress(EventoActivity.this, request, null);
                    } else {
                        Toast.makeText(EventoActivity.this, R.string.sin_internet, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                showParticipantPositions(null);
            }
        } else {
            // Without a settings change, the visibility pass and circuit zoom run after 500 ms,
            // giving the map time to come back.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showParticipantPositions(null);
                    zoomToCircuito();
                }
            }, 500L);
        }

        // The map type is reapplied because it may have been changed in the settings screen.
        applyMapType();

        if(isReady) {
            if(evento.enCurso()) {
                startPositionUpdates();
            }

            if(!evento.comenzado()) {
                showStartDialog();
            }

            if(evento.terminado()) {
                showEndDialog();
            }
        }

        // Click listeners are set on each resume; setting one again replaces the previous one.
        trackButton.setOnClickListener(this);
        sosText.setOnClickListener(this);
        abandonText.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        notificationsButton.setOnClickListener(this);

        // Raya estado.
        if(evento.enCurso()) {

            // Reiniciar contador siempre.
            raceTimeLayout.setVisibility(View.VISIBLE);
            // The base is now minus the time elapsed in the race, so the chronometer shows time
            // since the start; for example, 65 minutes in reads 1:05:00.
            raceChronometer.setBase(SystemClock.elapsedRealtime() - evento.milisecondTranscurridosEnCarrera());
            raceChronometer.start();
        } else if(evento.terminado()) {
            raceTimeLayout.setVisibility(View.VISIBLE);
            // A finished race shows its full duration, frozen, since the chronometer is never
            // started here.
            raceChronometer.setBase(SystemClock.elapsedRealtime() - evento.milisecondDuracionCarrera());
        } else if(!evento.comenzado()) {
            raceTimeLayout.setVisibility(View.GONE);
        }

        weatherTempText.setText(evento.getTemp() + "ºC");
        ImageLoader.getInstance().displayImage(evento.getIcon(), weatherIcon, imageOptions, imageLoadingListener);

        // control usuario especial.
        if(Utility.isSpecialUser(this) && participantesAdapter != null) {
            participantesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // parar el ciclo automatico del slider.
        if(slider.cycleTask != null) {
            slider.cycleTask.cancel();
        }
        if(slider.cycleTimer != null) {
            slider.cycleTimer.cancel();
        }
        if(slider.resumingTimer != null) {
            slider.resumingTimer.cancel();
        }
        if(slider.resumingTask != null) {
            slider.resumingTask.cancel();
        }
        slider.autoCycle = false;
        slider.cycling = false;
        super.onStop();
    }
    // end region ACTIVITY CALLBACKS.
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region HELPER CLASSES.
    /**
     * Actualiza los markers de participantes con las posiciones recibidas. Los markers se
     * modifican en el thread principal.
     */
    final class ParticipantUpdater {
        /**
         * Adds the visibility pass over all participants after the position moves;
         * showParticipantPositions sets it.
         */
        boolean loadAll = false;
        /**
         * Called on the main thread after all posted marker work, because the worker posts it with
         * runOnUiThread after queuing those updates on the same main looper.
         */
        SimpleCallback onDone;

        /**
         * Must be called on the main thread: the Handler binds to the calling thread's looper, and
         * every map change is posted through it. The worker thread prepares its own Looper and
         * at the end runs what is queued on it, then ends.
         */
        public void updateMarkersAsync(final ArrayList<ResponseGeolocalizacionParticipante> data) {
            final Handler uiHandler = new Handler();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    // The icon factories and marker options are created once and shared by every
                    // posted runnable. This works because those runnables run one at a time on the
                    // main thread.
                    if(data != null) {
                        IconGenerator iconFactory = new IconGenerator(EventoActivity.this);
                        IconGenerator adminIconFactory = new IconGenerator(EventoActivity.this);
                        MarkerOptions abandonIcon = new MarkerOptions();
                        abandonIcon.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_abandono);
                        abandonIcon.anchor(0.5f, 0.5f);
                        MarkerOptions labelOptions = new MarkerOptions().anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
                        MarkerOptions adminLabelOptions = new MarkerOptions().anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

                        Participante.updateGeolocalizacion(EventoActivity.this, data);
                        for (final ResponseGeolocalizacionParticipante next : data) {
                            // adapter refrescar recuadro, text marker, location.
                            if (next != null && next.latitud != 0 && (isInsideCircuit(next.latLng()) || Utility.isSpecialUser(EventoActivity.this))) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                        RouteOverlay overlay = participantMarkers.get(next.id);
                                        Participante participante = Participante.getItem(EventoActivity.this, next.id);
                                        // Abandon is applied only to an overlay that is no longer
                                        // running when the reply also says abandoned. Its start
                                        // marker becomes the square abandon icon at the new
                                        // position.
                                        boolean isAbandono = overlay.isRunning == false && next.isAbandono();

                                        if (isAbandono) {
                                            iconFactory.setBackground(getResources().getDrawable(R.drawable.background_abandono));

                                            // abandono marker cuadrado.
                                            overlay.startMarker.remove();
                                            abandonIcon.position(next.latLng());
                                            overlay.startMarker = map.addMarker(abandonIcon);

                                            // marker dorsal ahora abandono.
                                            if (overlay.endMarker != null) {
                                                overlay.endMarker.remove();
                                                labelOptions.position(next.latLng());

                                                labelOptions.icon = BitmapDescriptorFactory.fromBitmap(
                                                        iconFactory.makeIcon(filterByDorsal ? participante.generateDorsalWithDate(EventoActivity.this, Participante.getMayorDorsal(EventoActivity.this, evento.getId()),
                                                                estimasEnabled, preferences.getBoolean("key_info_participante", true)) :
                                                                participante.getNombreIdentificadorWithDate(EventoActivity.this, estimasEnabled, preferences.getBoolean("key_info_participante", true))));


                                                Marker marker = map.addMarker(labelOptions);
                                                marker.setVisible(isModalidadVisible(participante.idModalidad) && participante.isVisible() && evento.comenzado()
                                                        && isInsideCircuit(participante.latLng()));
                                                overlay.endMarker = marker;
                                            }
                                        } else if (participante != null) {
                                            // For visible participants the label is removed and
                                            // recreated at the new position, with the colour of
                                            // their overlay index.
                                            if (participante.isVisible()) {
                                                // recrear marker de fin en la nueva posicion.
                                                overlay.endMarker.remove();
                                                iconFactory.setBackground(IconLoader.getMarkerBackground(overlay.index));
                                                labelOptions.position(next.latLng());
                                                labelOptions.icon = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(filterByDorsal ? participante.generateDorsalWithDate(EventoActivity.this, Participante.getMayorDorsal(EventoActivity.this, evento.getId()), estimasEnabled,
                                                        preferences.getBoolean("key_info_participante", true)) : participante.getNombreIdentificadorWithDate(EventoActivity.this, estimasEnabled, preferences.getBoolean("key_info_participante", true))));

                                                Marker marker = map.addMarker(labelOptions);
                                                marker.setVisible(true);
                                                overlay.setEndMarker(marker);
                                            }
                                        }

                                        // -----------------------------------
                                        // MOSTRAR INDICE MARKER: REFRESCAR ENDS SI ADMIN.
                                        if (overlay.endMarker != null && Utility.isAdmin(EventoActivity.this)) {
                                            int index = overlay.index;
                                            overlay.endMarker.remove();
                                            if (participante.isAbandono()) {
                                                adminIconFactory.setBackground(getResources().getDrawable(R.drawable.background_abandono));
                                            } else {
                                                adminIconFactory.setBackground(IconLoader.getMarkerBackground(index));
                                            }

                                            adminLabelOptions.position(next.latLng());
                                            adminLabelOptions.icon = BitmapDescriptorFactory.fromBitmap(adminIconFactory.makeIcon(
                                                    filterByDorsal ? participante.generateDorsalWithDate(EventoActivity.this, Participante.getMayorDorsal(EventoActivity.this, evento.getId()), estimasEnabled,
                                                            preferences.getBoolean("key_info_participante", true)) : participante.getNombreIdentificadorWithDate(EventoActivity.this, estimasEnabled, preferences.getBoolean("key_info_participante", true))));

                                            Marker marker = map.addMarker(adminLabelOptions);
                                            marker.setVisible(isModalidadVisible(participante.idModalidad) && participante.isVisible() && evento.comenzado()
                                                    && isInsideCircuit(participante.latLng()));
                                            overlay.endMarker = marker;
                                        }

                                        // The new point and its accuracy go to the overlay. Any
                                        // exception, such as a missing overlay for the id, skips
                                        // the rest of that participant's update only.
                                        overlay.addPoint(next.latLng(), next.precision);
                                        } catch(Exception ex) {
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // dejar solo los visibles cuando se cargan todos de golpe.
                    if(loadAll && participantMarkers != null && participantMarkers.size() > 0) {
                        // The field is refreshed from the preference here, so the rest of the
                        // activity sees any flip made from the ray menu.
                        showAllParticipants = PreferencesManager.getInstance(EventoActivity.this).preferences.getBoolean(
                                "preferences.nowrun.ver_todos", true);

                        List<Participante> allParticipants = Participante.getAllEvento(EventoActivity.this, evento.getId(), evento.enCurso());
                        for (int i = 0; i < allParticipants.size(); i++) {
                            final Participante next = allParticipants.get(i);
                            if (next.tieneLatLng()) {
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(participantMarkers.get(next.id) != null) {
                                            RouteOverlay routeOverlay = participantMarkers.get(next.id);

                                            // Visible when the modality is shown, the point is
                                            // inside the area, and either show-all is on or the
                                            // participant is selected. For example, show-all off
                                            // and not selected hides the start marker.
                                            boolean visible = isModalidadVisible(next.idModalidad) &&
                                                    isInsideCircuit(next.latLng()) && (showAllParticipants || next.isVisible());

                                            routeOverlay.startMarker.setVisible(visible);
                                            // The overlay's circle is hidden, and the runnable
                                            // returns right after.
                                            if(routeOverlay.routeLine != null) {
                                                Circle routeLine = routeOverlay.routeLine;
                                                try {
                                                    routeLine.delegate.setVisible(false);
                                                    return;
                                                } catch (RemoteException ex) {
                                                    throw new RuntimeRemoteException(ex);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    EventoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDone must be set before calling updateMarkersAsync; both callers
                            // in this class set it.
                            onDone.onComplete();
                        }
                    });
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }
    }


    /**
     * Crea los markers de todos los participantes en el centro del mapa.
     */
    final class MarkerInitializer {
        RefreshCallback onReady;
        /**
         * Start marker icons, one per modality position modulo five; abandoned participants use
         * the abandon icon instead.
         */
        BitmapDescriptor[] markerIcons = {
                BitmapDescriptorFactory.fromResource(R.mipmap.ic_marcador1),
                BitmapDescriptorFactory.fromResource(R.mipmap.ic_marcador2),
                BitmapDescriptorFactory.fromResource(R.mipmap.ic_marcador3),
                BitmapDescriptorFactory.fromResource(R.mipmap.ic_marcador4),
                BitmapDescriptorFactory.fromResource(R.mipmap.ic_marcador5)
        };

        public void createMarkers() {
            // Every marker starts at the camera centre; addPoint then gives each overlay the
            // participant's stored position.
            final LatLng center = new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
            final IconGenerator iconFactory = new IconGenerator(EventoActivity.this);
            final MarkerOptions labelOptions = new MarkerOptions().position(center).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
            final MarkerOptions anchorOptions = new MarkerOptions().position(center).anchor(0.5f, 0.5f);
            final Handler handler = new Handler();
            // All event participants are loaded regardless of the selected modality, so switching
            // modality later only changes visibility.
            final List<Participante> participantes = Participante.getAll(EventoActivity.this, -1, evento.getId(), evento.enCurso());
            final List<Modalidad> modalidades = Modalidad.getModalidades(EventoActivity.this, eventoId);

            // Dialogo de progreso de carga de participantes.
            loadingDialog = new MaterialDialog.Builder(EventoActivity.this).cancelable(true)
                    .content(getString(R.string.cargando_participantes) + "...")
                    .titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                    .progress(participantes.size())
                    .showListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(final DialogInterface dialog) {
                            final MaterialDialog progressDialog = (MaterialDialog) dialog;
                            // The worker starts only when the dialog is shown. If the activity is
                            // finishing, the dialog is never shown, the worker never runs and
                            // onRefresh is never called.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Looper.prepare();
                                    for(int i=0; i<participantes.size(); i++) {
                                        final Participante participante = participantes.get(i);
                                        final int index = i;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The background colour cycles with the list
                                                // position modulo 6; for example, position 13 gets
                                                // colour 1. Abandoned participants get -1, which
                                                // onMarkerClick reads as the abandon background.
                                                int idMarker = index % 6;
                                                if(participante.isAbandono()) {
                                                    idMarker = -1;
                                                    iconFactory.setBackground(getResources().getDrawable(R.drawable.background_abandono));
                                                } else {
                                                    iconFactory.setBackground(IconLoader.getMarkerBackground(idMarker));
                                                }
                                                Marker labelMarker = null;
                                                // Only participants already selected get a label
                                                // marker; the others keep a null label until
                                                // selected.
                                                if(participante.isVisible()) {
                                                    labelOptions.icon = BitmapDescriptorFactory.fromBitmap(
                                                            iconFactory.makeIcon(filterByDorsal ? participante.generateDorsalWithDate(EventoActivity.this, Participante.getMayorDorsal(EventoActivity.this, evento.getId()), estimasEnabled,
                                                                    preferences.getBoolean("key_info_participante", true)) : participante.getNombreIdentificadorWithDate(EventoActivity.this, estimasEnabled, preferences.getBoolean("key_info_participante", true))));
                                                    labelMarker = map.addMarker(labelOptions);
                                                    labelMarker.setVisible(isModalidadVisible(participante.idModalidad) && participante.isVisible() && evento.comenzado()
                                                            && isInsideCircuit(participante.latLng()));
                                                }

                                                if(participante.isAbandono()) {
                                                    anchorOptions.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_abandono);
                                                } else {
                                                    anchorOptions.icon = markerIcons[SpectatorUtils.indexOfModality(Modalidad.getModalidad(EventoActivity.this, participante.idModalidad),
                                                            modalidades) % markerIcons.length];
                                                }
                                                anchorOptions.anchor(0.5f, 0.5f);
                                                final Marker anchorMarker = map.addMarker(anchorOptions);

                                                // The start marker is visible only for a shown
                                                // modality, a selected participant or show-all, a
                                                // stored position, a started event, and a point
                                                // inside the area.
                                                anchorMarker.setVisible(isModalidadVisible(participante.idModalidad) &&
                                                        (participante.isVisible() || showAllParticipants) && participante.tieneLatLng() && evento.comenzado() && isInsideCircuit(participante.latLng()));
                                                // Entries are keyed by participant id, so a repeated
                                                // id replaces the earlier overlay.
                                                participantMarkers.put(participante.id, new RouteOverlay(anchorMarker, labelMarker, participante.isAbandono()));
                                                participantMarkers.get(participante.id).addPoint(participante.latLng(), 0f);
                                                participantMarkers.get(participante.id).index = idMarker;
                                            }
                                        });

                                        try {
                                            // A short pause after each post spaces the work out so
                                            // the dialog can redraw its progress; visible
                                            // participants, who also get a label, wait 3 ms
                                            // instead of 1.
                                            Thread.sleep(participante.isVisible() ? 3 : 1);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        progressDialog.incrementProgress();
                                    }

                                    EventoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted after every marker runnable on the same main
                                            // looper, so onRefresh sees the complete
                                            // participantMarkers.
                                            onReady.onRefresh();
                                        }
                                    });
                                    // quitSafely before loop makes loop exit once anything already
                                    // due on this thread's queue has run.
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                }
                            }).start();
                        }
                    }).build();
            if(!isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    /** Route of a modality drawn from the participant dialog, with the overlay of a runner on it. */
    final class ModalityRoute {
        /**
         * Holds the START and END markers that drawRouteFromModality adds; it stays empty when the
         * route has no points.
         */
        final List<Marker> markers = new ArrayList<>();
        Polyline line;
        RunnerOverlay runnerOverlay;
    }

    /** The markers of a participant who runs a drawn route. */
    final class RunnerOverlay {
        final RouteOverlay overlay;

        RunnerOverlay(RouteOverlay overlay) {
            this.overlay = overlay;
        }

        /** Moves the camera to the runner. */
        void animateToRunner(MarkerWorker worker) {
            // Reads startMarker when called, so it follows the marker even after an abandon update
            // has replaced it; the zoom is fixed at 16.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(overlay.startMarker.getPosition(), 16f));
        }
    }

    /**
     * The route most recently made current by drawRouteFromModality.
     */
    ModalityRoute routeOverlay;
    /**
     * Routes cached by modality id, so each one is drawn once and reused on later calls.
     */
    final SparseArray<ModalityRoute> routesMap = new SparseArray<>();
    MarkerWorker markerWorker;
    LatLngBounds.Builder boundsBuilder;

    /**
     * Draws the route of the modality once, with a START and an END marker, and makes it the route
     * shown; returns its markers. With animate the camera fits them.
     */
    List<Marker> drawRouteFromModality(int idModalidad, boolean animate) {
        // On a repeat call for the same modality nothing is drawn again; the cached route just
        // becomes current.
        ModalityRoute route = routesMap.get(idModalidad);
        if (route == null) {
            route = new ModalityRoute();
            List<LatLng> points = Recorrido.getRecorridoCircuito(this, Modalidad.getIdCircuitoModalidad(this, idModalidad));
            if (points != null && !points.isEmpty()) {
                PolylineOptions line = new PolylineOptions().addAll(points);
                line.width = ApplicationApp.POLYLINE_WIDTH;
                line.color = getResources().getColor(R.color.colorAccent);
                route.line = map.addPolyline(line);
                MarkerOptions start = new MarkerOptions().position(points.get(0));
                start.title = "START";
                start.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio);
                route.markers.add(map.addMarker(start));
                MarkerOptions end = new MarkerOptions().position(points.get(points.size() - 1));
                end.title = "END";
                end.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_final);
                route.markers.add(map.addMarker(end));
            }
            // The runner is the first in-progress participant of the modality who already has
            // markers; none found leaves runnerOverlay null.
            for (Participante participante : Participante.getParticipantesModalidad(this, idModalidad, true)) {
                if (participantMarkers.get(participante.id) != null) {
                    route.runnerOverlay = new RunnerOverlay(participantMarkers.get(participante.id));
                    break;
                }
            }
            routesMap.put(idModalidad, route);
        }
        routeOverlay = route;
        if (animate && !route.markers.isEmpty()) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (Marker marker : route.markers) bounds.include(marker.getPosition());
            animateTo(bounds.build(), true);
        }
        // A copy is returned so callers cannot change the cached marker list.
        return new ArrayList<>(route.markers);
    }

    /** Fits the camera to the bounds. */
    void animateTo(LatLngBounds bounds, boolean animate) {
        // Fits the bounds with 100 px padding using moveCamera, which jumps without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /** Centres the camera on the point at the zoom. */
    public void animateTo(LatLng point, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }

    /** The advanced options on the participant: hide, delete, or place them on their route. */
    void relanzarParticipante(Participante participante) {
        // The route points come from the circuit of the participant's own modality, not from the
        // modality selected on screen.
        ParticipantDialogs.showParticipantOptions(this, 0, participante.id,
                Recorrido.getRecorridoCircuito(this, Modalidad.getIdCircuitoModalidad(this, participante.idModalidad)));
    }

    /**
     * Shared between MarkerWorker and FilterAppliedCallback while labels are regenerated.
     */
    final class FilterHolder {
        /**
         * Lets code outside the activity reach it through the holder.
         */
        final EventoActivity activity = EventoActivity.this;
        /**
         * Set in onClick to a FilterAppliedCallback before the worker starts.
         */
        SimpleCallback callback;
    }
    ///////////////////////////////////////////////////////////////////////////
    // end region HELPER CLASSES.
}
