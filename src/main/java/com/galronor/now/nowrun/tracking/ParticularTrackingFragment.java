/*
 * Follows one participant's session on a Google map, using a tracking code kept in preferences. It
 * polls a location endpoint and redraws the position, an accuracy circle, the track and a
 * statistics panel. Becoming visible, or resuming while visible, calls loadTrackingData, which
 * clears the map, stops any timers, rebuilds the location request and first fetches the
 * participant's earlier track. Either outcome of that track request starts a Timer that every 5 s
 * resets the countdown and queues the location request, whose answers arrive in onResponse.
 * onResponse grows the bounding box in maxCorner and minCorner, adds a segment from the last point
 * saved in preferences, and may restart the Timer at the participant's own interval or stop it.
 * Timer tasks run off the main thread, so their view changes go through runOnUiThread.
 */
package com.galronor.now.nowrun.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.activities.settings.AjustesSeguimientoPrivadoActivity;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionEntreno;
import com.galronor.now.nowrun.data.response.ResponseTrackEntreno;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.CountdownChronometer;
import com.galronor.now.nowrun.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows on a map the live position and statistics of the participant followed by a tracking code.
 */
public final class ParticularTrackingFragment extends BaseFragment implements View.OnClickListener, GoogleMap.OnMarkerClickListener, ResultCallback {

    /**
     * Host activity, set in onAttach only when it is a SeguimientoActivity. Its menu inflater,
     * progress dialog, runOnUiThread and request queue context are used throughout.
     */
    SeguimientoActivity activity;
    /**
     * Stays null until onMapReady stores it; loadTrackingData and applyMapType skip their map work
     * while it is null.
     */
    GoogleMap map;
    /**
     * Rebuilt by every loadTrackingData with the stored code and tagged "loc". The same object is
     * added to the queue on each timer tick, and this fragment is its listener, so its answers
     * reach onResponse.
     */
    GsonRequest<ResponseBase<ResponseGeolocalizacionEntreno>> locationRequest;
    /**
     * Start-of-track marker added by drawTrack; entering a new code in the dialog removes it.
     */
    Marker participantMarker;
    /**
     * Current polling Timer and its task. A cancelled java.util.Timer cannot schedule again, so
     * every restart cancels both and creates new instances.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Latest known position, taken from the track's last point or the newest location;
     * centerOnParticipant does nothing while it is null.
     */
    LatLng lastPoint = null;
    /**
     * Screen size is read in onActivityCreated. With mapPaddingTop and a further 230 it gives the
     * height passed to newLatLngBounds: a 1920 px tall screen gives 1920 - 150 - 230 = 1540.
     */
    private int screenWidth, screenHeight, mapPaddingTop = 150;
    /**
     * Current-position marker and accuracy circle, built on the first located response after a
     * load and only moved afterwards. loadTrackingData sets both to null after map.clear, so they
     * are built again.
     */
    private Marker trackingMarker;
    private Circle accuracyCircle;
    private LinearLayout statsLayout;
    private RelativeLayout latitudeLayout, longitudeLayout, altitudeLayout, maxAltitudeLayout, minAltitudeLayout, initialBatteryLayout, batteryLayout, precisionLayout, speedLayout, maxSpeedLayout, avgSpeedLayout, avgMovingSpeedLayout, distanceLayout, startLayout, durationLayout, lastLocationLayout, sendFrequencyLayout, positiveGainLayout, negativeGainLayout, nextUpdateLayout;
    private TextView latitudeText, longitudeText, altitudeText, maxAltitudeText, minAltitudeText, initialBatteryText, batteryText, precisionText, speedText, maxSpeedText, avgSpeedText, avgMovingSpeedText, distanceText, startTimeText, durationText, lastLocationText, sendFrequencyText, positiveGainText, negativeGainText;
    /**
     * Counts down to the next poll; each tick sets its base updateIntervalSeconds ahead of the
     * current time.
     */
    CountdownChronometer countdownChronometer;
    /**
     * statsVisible mirrors the stats panel for the two toggles. visibleToUser keeps the last
     * visibility hint. firstUpdate allows a single switch to the participant's interval per load.
     */
    private boolean statsVisible = false, visibleToUser = false, firstUpdate = true;
    private SharedPreferences preferences;
    /**
     * No-data dialog. Once shown it stays non-null, so later empty responses open no second one;
     * each reload resets it to null.
     */
    private MaterialDialog dialog;
    /**
     * Opposite corners of the box around the known track, in degrees. A coordinate of exactly 0
     * counts as unset when the box grows, and makes computeTrackBounds return null.
     */
    private LatLng maxCorner = null, minCorner = null;
    private GsonRequest<ResponseBase<Integer>> codeRequest;
    /**
     * Seconds shown by the countdown between polls. It starts at 5 and is replaced by the
     * participant's send frequency on the first training response of a load.
     */
    long updateIntervalSeconds = 5;

    public static ParticularTrackingFragment newInstance() {
        return new ParticularTrackingFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_seguimiento_particular, container, false);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, activity stays null; every later use of it assumes a
        // SeguimientoActivity.
        if (context instanceof SeguimientoActivity) {
            activity = (SeguimientoActivity) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(com.proyecto.atoquedepito.R.menu.menu_entreno_privado_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Failed location requests are ignored; the polling timer keeps firing, so the next tick
     * simply sends the request again.
     */
    @Override
    public final void onError(VolleyError requestError) {

    }

    @Override
    public final void onResponse(Object response) {
        // The fragment is the listener only of locationRequest, so every response reaching here
        // has the location type.
        @SuppressWarnings("unchecked") ResponseBase<ResponseGeolocalizacionEntreno> responseBase = (ResponseBase<ResponseGeolocalizacionEntreno>) response;
        // A non-zero codigo skips all map and view work; only code 4 is acted on, in the else
        // branch below.
        if (responseBase.codigo == 0) {
            // getResources and getString below need the fragment to be attached, so late answers
            // after detaching are dropped.
            if (isAdded()) {
                // A latitude of exactly 0 is read as "no position yet" and takes the else branch,
                // which may show the no-data dialog.
                if (responseBase.data.latitud != 0) {
                    lastPoint = responseBase.data.latLng();
                    // The first located point after an empty box seeds both corners, giving a
                    // zero-sized box until a second point arrives.
                    if (maxCorner == null) {
                        maxCorner = responseBase.data.latLng();
                        minCorner = responseBase.data.latLng();
                    } else {
                        double maxLat = maxCorner.latitude;
                        double maxLon = maxCorner.longitude;
                        double minLat = minCorner.latitude;
                        double minLon = minCorner.longitude;
                        // Each corner coordinate widens independently. For example, with max
                        // (40.2, -3.6) and min (40.1, -3.7), a point at (40.3, -3.8) gives max
                        // (40.3, -3.6) and min (40.1, -3.8). A stored 0 is always overwritten.
                        if (responseBase.data.latitud > maxLat || maxLat == 0) {
                            maxLat = responseBase.data.latitud;
                        }
                        if (responseBase.data.longitud > maxLon || maxLon == 0) {
                            maxLon = responseBase.data.longitud;
                        }
                        if (responseBase.data.latitud < minLat || minLat == 0) {
                            minLat = responseBase.data.latitud;
                        }
                        if (responseBase.data.longitud < minLon || minLon == 0) {
                            minLon = responseBase.data.longitud;
                        }
                        maxCorner = new LatLng(maxLat, maxLon);
                        minCorner = new LatLng(minLat, minLon);
                    }
                    // Not forced, so the user's auto-zoom preference decides whether the camera
                    // follows the participant, fits the track or stays put.
                    autoZoom(responseBase.data.latLng(), false);

                    // Draw the segment from the previously stored point to the new one
                    ArrayList<LatLng> points = new ArrayList<>();
                    // The saved point is parsed from strings. The default "0" gives latitude 0,
                    // which means no previous point, so the first response draws no segment.
                    LatLng previousPoint = new LatLng(Double.parseDouble(PreferencesManager.getPreferences(activity)
                            .getString("preferences.nowrun.entreno.lastpointseguiento.latitud", "0")),
                            Double.parseDouble(PreferencesManager.getPreferences(activity)
                                    .getString("preferences.nowrun.entreno.lastpointseguimiento.longitud", "0")));
                    if (previousPoint.latitude != 0) {
                        points.add(previousPoint);
                    }
                    points.add(responseBase.data.latLng());
                    // A segment needs two points; with only the new point nothing is drawn.
                    if (points.size() > 1) {
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.width = ApplicationApp.POLYLINE_WIDTH;
                        polylineOptions.color = getResources().getColor(com.proyecto.atoquedepito.R.color.colorPrimaryDark);
                        map.addPolyline(polylineOptions.addAll(points));
                    }
                    // The new point is saved under the same two keys that were just read, so the
                    // next response continues the line from here.
                    PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguiento.latitud", responseBase.data.latitud + "").commit();
                    PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguimiento.longitud", responseBase.data.longitud + "").commit();

                    // The circle and marker are built once per load, then moved and resized on
                    // each response below.
                    if (accuracyCircle == null) {
                        CircleOptions circle = new CircleOptions();
                        circle.radius = responseBase.data.precision;
                        circle.center = responseBase.data.latLng();
                        circle.strokeWidth = 3;
                        circle.strokeColor = getResources().getColor(com.proyecto.atoquedepito.R.color.colorAccent);
                        circle.fillColor = getResources().getColor(com.proyecto.atoquedepito.R.color.colorPrimaryTransparent);
                        accuracyCircle = map.addCircle(circle);
                    }
                    if (trackingMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions().position(responseBase.data.latLng());
                        markerOptions.title = responseBase.data.nombre;
                        markerOptions.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.drawable.ic_entreno);
                        trackingMarker = map.addMarker(markerOptions);
                    }
                    trackingMarker.setPosition(responseBase.data.latLng());
                    accuracyCircle.setRadius(responseBase.data.precision);
                    accuracyCircle.setCenter(responseBase.data.latLng());

                    // Units default to kilometres when the preference is unset. Any other value
                    // switches speeds and distance to miles.
                    boolean km = preferences.getString("key_unidades_seguimiento", "km").equals("km");
                    // Null when the user never chose stats to show; the visibility rules below
                    // treat that case differently per row.
                    Set<String> selections = preferences.getStringSet("key_items", null);
                    String velU = km ? "km/h" : "mi/h", distU = km ? "km" : "mi";
                    // Speeds are scaled by 3.6 for km/h or 2.23694 for mi/h, as for metres per
                    // second. Distance is scaled by 0.001 or 0.000621371, as for metres. For
                    // example, a speed of 2.5 gives 9.0 km/h, and 12345 distance gives 12.3 km
                    // after roundFloat with 1.
                    float vel = Utility.roundFloat(responseBase.data.velocidad * (km ? 3.6f : 2.23694f), 1),
                            vmax = Utility.roundFloat(responseBase.data.velocidadMaxima * (km ? 3.6f : 2.23694f), 1),
                            vmed = Utility.roundFloat(responseBase.data.velocidadMedia * (km ? 3.6f : 2.23694f), 1),
                            vmedm = Utility.roundFloat(responseBase.data.velocidadMediaMovimiento * (km ? 3.6f : 2.23694f), 1),
                            dist = Utility.roundFloat(responseBase.data.distancia * (km ? 0.001f : 0.000621371f), 1);

                    // Latitude, longitude and precision show only when a saved selection includes
                    // them, so with no selection they stay hidden.
                    latitudeLayout.setVisibility(selections != null && selections.contains("key_latitud") ? View.VISIBLE : View.GONE);
                    longitudeLayout.setVisibility(selections != null && selections.contains("key_longitud") ? View.VISIBLE : View.GONE);
                    // From here the rule is reversed: a row hides only when a saved selection
                    // exists and lacks its key, so with no selection every such row is visible.
                    altitudeLayout.setVisibility(selections != null && !selections.contains("key_altitud") ? View.GONE : View.VISIBLE);
                    maxAltitudeLayout.setVisibility(selections != null && !selections.contains("key_altitud_max") ? View.GONE : View.VISIBLE);
                    minAltitudeLayout.setVisibility(selections != null && !selections.contains("key_altitud_min") ? View.GONE : View.VISIBLE);
                    initialBatteryLayout.setVisibility(selections != null && !selections.contains("key_bateria_ini") ? View.GONE : View.VISIBLE);
                    batteryLayout.setVisibility(selections != null && !selections.contains("key_bateria") ? View.GONE : View.VISIBLE);
                    precisionLayout.setVisibility(selections != null && selections.contains("key_precision") ? View.VISIBLE : View.GONE);
                    speedLayout.setVisibility(selections != null && !selections.contains("key_velocidad") ? View.GONE : View.VISIBLE);
                    maxSpeedLayout.setVisibility(selections != null && !selections.contains("key_velocidad_max") ? View.GONE : View.VISIBLE);
                    avgSpeedLayout.setVisibility(selections != null && !selections.contains("key_velocidad_med") ? View.GONE : View.VISIBLE);
                    avgMovingSpeedLayout.setVisibility(selections != null && !selections.contains("key_velocidad_med_mov") ? View.GONE : View.VISIBLE);
                    distanceLayout.setVisibility(selections != null && !selections.contains("key_distancia") ? View.GONE : View.VISIBLE);
                    startLayout.setVisibility(selections != null && !selections.contains("key_inicio") ? View.GONE : View.VISIBLE);
                    durationLayout.setVisibility(selections != null && !selections.contains("key_duracion") ? View.GONE : View.VISIBLE);
                    lastLocationLayout.setVisibility(selections != null && !selections.contains("key_ultima_loc") ? View.GONE : View.VISIBLE);
                    sendFrequencyLayout.setVisibility(selections != null && !selections.contains("key_frecuencia_envio") ? View.GONE : View.VISIBLE);
                    positiveGainLayout.setVisibility(selections != null && !selections.contains("key_desnivel_acumulado_pos") ? View.GONE : View.VISIBLE);
                    negativeGainLayout.setVisibility(selections != null && !selections.contains("key_desnivel_acumulado_neg") ? View.GONE : View.VISIBLE);
                    // The countdown row depends on the session state, not on the user's selection.
                    nextUpdateLayout.setVisibility(responseBase.data.entrenando ? View.VISIBLE : View.GONE);

                    latitudeText.setText(responseBase.data.latitud + "");
                    longitudeText.setText(responseBase.data.longitud + "");
                    altitudeText.setText(responseBase.data.altitud + " m");
                    maxAltitudeText.setText(responseBase.data.altitudMaxima + " m");
                    minAltitudeText.setText(responseBase.data.altitudMinima + " m");
                    initialBatteryText.setText(responseBase.data.bateriaInicial + " %");
                    batteryText.setText(responseBase.data.bateria + " %");
                    precisionText.setText(responseBase.data.precision + " m");
                    speedText.setText(vel + " " + velU);
                    maxSpeedText.setText(vmax + " " + velU);
                    avgSpeedText.setText(vmed + " " + velU);
                    avgMovingSpeedText.setText(vmedm + " " + velU);
                    distanceText.setText(dist + " " + distU);
                    // Times older than 24 hours also get their day and month; see formatTime.
                    startTimeText.setText(formatTime(responseBase.data.fechaInicio));

                    // Duration rounded up to the next minute
                    int seconds = (int) ((responseBase.data.ultimaLocalizacion - responseBase.data.fechaInicio) / 1000);
                    // For example, 3725 s gives minutes 62 and hours 1, so "1 h 3 min". 125 s
                    // gives "3 min". Anything under 60 s gives "1 min".
                    int minutes = seconds / 60;
                    int hours = minutes / 60;
                    String duration;
                    if (seconds < 60) {
                        duration = "1 min";
                    } else if (minutes < 60 && hours == 0) {
                        duration = (minutes + 1) + " min";
                    } else {
                        duration = hours + " h " + (minutes + 1 - hours * 60) + " min";
                    }
                    durationText.setText(duration);
                    lastLocationText.setText(formatTime(responseBase.data.ultimaLocalizacion));
                    sendFrequencyText.setText(responseBase.data.frecuenciaEnvio);
                    positiveGainText.setText(responseBase.data.desnivelPos + " m");
                    negativeGainText.setText(responseBase.data.desnivelNeg + " m");
                } else {
                    // The dialog and the stop happen only while the page is visible; a hidden
                    // fragment keeps polling until it finds a position.
                    if (visibleToUser) {
                        stopTimers();
                        String name = responseBase.data.nombre;
                        // Only one dialog is shown per load; the reload paths set dialog back to
                        // null.
                        if (dialog == null) {
                            dialog = new MaterialDialog.Builder(activity)
                                    .title(com.proyecto.atoquedepito.R.string.sin_datos)
                                    .content(String.format(getString(com.proyecto.atoquedepito.R.string.parece_que), name))
                                    .positiveText(com.proyecto.atoquedepito.R.string.aceptar).show();
                        }
                    }
                }

                // Polling stopped above for a missing position is not started again here.
                // The first response that reports training replaces the fixed 5 s polling with the
                // participant's own sending interval, once per load because firstUpdate is then
                // false. A value of 0 or 1 s falls back to 5 s; for example, 30 gives a request
                // and a 30 s countdown every 30 s.
                if (firstUpdate && responseBase.data.entrenando && !(responseBase.data.latitud == 0 && visibleToUser)) {
                    firstUpdate = false;
                    updateIntervalSeconds = responseBase.data.frecuenciaEnvioSegundos;
                    if (updateIntervalSeconds == 0 || updateIntervalSeconds == 1) {
                        updateIntervalSeconds = 5;
                    }
                    // Cancelling the old pair before creating new ones leaves one polling timer.
                    // The new task has no initial delay, so a request leaves at once.
                    timer.cancel();
                    timerTask.cancel();
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countdownChronometer.setBase(System.currentTimeMillis() + (updateIntervalSeconds * 1000));
                                    countdownChronometer.start();
                                    // Unlike the track callbacks, this task queues the request
                                    // from the main thread, together with the countdown reset.
                                    RequestManager.getRequestQueue(activity).add(locationRequest);
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, 0, updateIntervalSeconds * 1000);
                }

                // An ended session stops polling while the page is visible and announces it once
                // by toast; the stats from this response stay on screen.
                if (!responseBase.data.entrenando && visibleToUser) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    Toast.makeText(activity, responseBase.data.nombre + " terminó su entreno", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Code 4 reports an unknown tracking code; polling stops until a new load. Other
            // non-zero codes leave the timer running.
            if (responseBase.codigo == 4) {
                Toast.makeText(activity, com.proyecto.atoquedepito.R.string.codigo_inexistente, Toast.LENGTH_LONG).show();
                stopTimers();
            }
        }
    }

    /**
     * Starts a fresh view of the participant whose code is stored, and does nothing when no code
     * is saved. The order matters: clear the map and its cached overlays, stop timers, drop queued
     * "loc" polls, then build the new location request before the track request that starts
     * polling with it.
     */
    private void loadTrackingData() {
        String code = PreferencesManager.getPreferences(activity).getString("preferences.nowrun.entreno.codigo_seguimiento", "");
        if (!code.equals("")) {
            // The map may still be loading; in that case there is nothing to clear, and the
            // overlays are rebuilt later from responses.
            if (map != null) {
                map.clear();
                accuracyCircle = null;
                trackingMarker = null;
            }
            stopTimers();
            // Cancels in-flight polls of the previous load so their answers do not draw onto the
            // cleared map.
            if (locationRequest != null) {
                RequestManager.getRequestQueue(activity).cancelAll("loc");
            }
            // Sends the stored code and the device's timezone offset as the two form fields the
            // endpoint reads.
            locationRequest = new GsonRequest<>(Constants.Endpoints.GetTrainingLocation.url, new String[]{"codigo_entreno", "gmt"},
                    new String[]{PreferencesManager.getPreferences(activity).getString("preferences.nowrun.entreno.codigo_seguimiento", ""),
                            Utility.getTimezoneOffset()},
                    new com.google.gson.reflect.TypeToken<ResponseBase<ResponseGeolocalizacionEntreno>>() {
                    }.getType());
            locationRequest.setTag("loc");
            // Routes location answers to this fragment's onResponse.
            locationRequest.listener = this;

            // Fetches the participant's saved track from index 0, using the id stored by the code
            // dialog. An id of 0 is still sent when none is stored.
            GsonRequest<ResponseBase<List<ResponseTrackEntreno>>> trackRequest = new GsonRequest<>(Constants.Endpoints.GetTrainingTrack.url, new String[]{"id_participante", "index"},
                    new String[]{PreferencesManager.getPreferences(activity).getInt("preferences.nowrun.entreno.id_participante_seguimiento", 0) + "", "0"},
                    new com.google.gson.reflect.TypeToken<ResponseBase<List<ResponseTrackEntreno>>>() {
                    }.getType());
            // Both outcomes start polling after 1 s with a fixed 5 s period. The participant's own
            // interval replaces it only once onResponse sees a training session.
            trackRequest.listener = new ResultCallback() {
                @Override
                public void onError(VolleyError requestError) {
                    // A load that ran twice before its answers came must leave one timer.
                    stopTimers();
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countdownChronometer.setBase(System.currentTimeMillis() + updateIntervalSeconds * 1000);
                                    countdownChronometer.start();
                                }
                            });
                            RequestManager.getRequestQueue(activity).add(locationRequest);
                        }
                    };
                    timer.schedule(timerTask, 1000, 5000);
                }

                @Override
                public void onResponse(Object response) {
                    @SuppressWarnings("unchecked") ResponseBase<List<ResponseTrackEntreno>> trackResponse = (ResponseBase<List<ResponseTrackEntreno>>) response;
                    // A track only replaces the map state when the response is successful,
                    // non-empty and isAdded() holds. Otherwise polling still starts below.
                    if (trackResponse.codigo == 0 && trackResponse.data != null && trackResponse.data.size() > 0 && isAdded()) {
                        // Saving the track's last point lets the first live location draw its
                        // segment from the end of the track, not from a point of an earlier
                        // session.
                        ResponseTrackEntreno lastTrackPoint = trackResponse.data.get(trackResponse.data.size() - 1);
                        PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguiento.latitud", lastTrackPoint.getLatitud() + "").commit();
                        PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.lastpointseguimiento.longitud", lastTrackPoint.getLongitud() + "").commit();
                        lastPoint = trackResponse.data.get(trackResponse.data.size() - 1).latLng();
                        // The bounds must be set before autoZoom(null, true), which forces a fit
                        // of the whole track regardless of the zoom preference.
                        setTrackBounds(trackResponse.data);
                        drawTrack(trackResponse.data);
                        autoZoom(null, true);
                    }
                    stopTimers();
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countdownChronometer.setBase(System.currentTimeMillis() + updateIntervalSeconds * 1000);
                                    countdownChronometer.start();
                                }
                            });
                            // Here the request is queued from the timer's own thread; only the
                            // countdown reset is posted to the main thread.
                            RequestManager.getRequestQueue(activity).add(locationRequest);
                        }
                    };
                    timer.schedule(timerTask, 1000, 5000);
                }
            };
            // The track request shows the activity's progress dialog while it runs.
            RequestManager.addRequestWithProgress(activity, trackRequest, activity.progressDialog);
        }
    }

    /**
     * Joins all track points into one polyline and marks the first with a start icon. The list
     * must be non-empty, as list.get(0) needs; the only caller checks this.
     */
    private void drawTrack(List<ResponseTrackEntreno> list) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResponseTrackEntreno point = list.get(i);
            points.add(new LatLng(point.getLatitud(), point.getLongitud()));
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width = ApplicationApp.POLYLINE_WIDTH;
        polylineOptions.color = getResources().getColor(com.proyecto.atoquedepito.R.color.colorPrimaryDark);
        map.addPolyline(polylineOptions.addAll(points));
        MarkerOptions startOptions = new MarkerOptions().position(list.get(0).latLng());
        startOptions.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.mipmap.ic_inicio);
        participantMarker = map.addMarker(startOptions);
    }

    /**
     * Recomputes the box from the whole track, starting from zeros that the first point
     * overwrites. For example, (40.1, -3.7) then (40.3, -3.5) gives max (40.3, -3.5) and min
     * (40.1, -3.7). An empty list leaves (0, 0) corners, which computeTrackBounds rejects.
     */
    public final void setTrackBounds(List<ResponseTrackEntreno> list) {
        double maxLat = 0, maxLon = 0, minLat = 0, minLon = 0;
        for (int i = 0; i < list.size(); i++) {
            ResponseTrackEntreno point = list.get(i);
            if (point.getLatitud() > maxLat || maxLat == 0) {
                maxLat = point.getLatitud();
            }
            if (point.getLongitud() > maxLon || maxLon == 0) {
                maxLon = point.getLongitud();
            }
            if (point.getLatitud() < minLat || minLat == 0) {
                minLat = point.getLatitud();
            }
            if (point.getLongitud() < minLon || minLon == 0) {
                minLon = point.getLongitud();
            }
        }
        maxCorner = new LatLng(maxLat, maxLon);
        minCorner = new LatLng(minLat, minLon);
    }

    /**
     * Asks for a tracking code of at most 20 characters. Accepting saves it and looks up its
     * participant id before reloading; cancelling just closes the dialog and keeps the current
     * code.
     */
    private void showTrackingCodeDialog() {
        new MaterialDialog.Builder(activity)
                .title(com.proyecto.atoquedepito.R.string.codigo_segimiento)
                .content(com.proyecto.atoquedepito.R.string.codigo_segimiento_resume)
                .inputType(0).inputMaxLength(20)
                .positiveText(com.proyecto.atoquedepito.R.string.aceptar)
                .negativeText(com.proyecto.atoquedepito.R.string.cancelar)
                .input(getString(com.proyecto.atoquedepito.R.string.codigo_escribe), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(CharSequence input) {
                        // The code is saved before its participant id is looked up. On an error or
                        // a non-zero codigo the stored id is cleared, so no earlier participant's
                        // track is loaded, and loadTrackingData still runs.
                        PreferencesManager.getInstance(activity).editor.putString("preferences.nowrun.entreno.codigo_seguimiento", input.toString()).commit();
                        // The old start marker is removed at once; the rest of the map is cleared
                        // when loadTrackingData runs.
                        if (participantMarker != null) {
                            participantMarker.remove();
                        }

                        // Kept in a field so the request object outlives this callback while it is
                        // queued.
                        codeRequest = new GsonRequest<>(Constants.Endpoints.GetParticipantId.url,
                                new String[]{"codigo_seguimiento"},
                                new String[]{input.toString()},
                                new com.google.gson.reflect.TypeToken<ResponseBase<Integer>>() {
                                }.getType());
                        codeRequest.listener = new ResultCallback() {
                            @Override
                            public void onError(VolleyError requestError) {
                                PreferencesManager.getInstance(activity).editor.putInt("preferences.nowrun.entreno.id_participante_seguimiento", 0).commit();
                                loadTrackingData();
                            }

                            @Override
                            public void onResponse(Object response) {
                                @SuppressWarnings("unchecked") ResponseBase<Integer> idResponse = (ResponseBase<Integer>) response;
                                // A failed lookup stores 0, so the next track request asks for
                                // participant 0.
                                PreferencesManager.getInstance(activity).editor.putInt("preferences.nowrun.entreno.id_participante_seguimiento", idResponse.codigo == 0 ? idResponse.data : 0).commit();
                                loadTrackingData();
                            }
                        };
                        RequestManager.addRequestWithProgress(activity, codeRequest, activity.postProgressResource(com.proyecto.atoquedepito.R.string.aceptar));
                    }
                }).onNegative(new MaterialDialog.ButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }
        }).show();
    }

    /**
     * Gives a box only when both corners exist, none of the four coordinates is 0, and the corners
     * are more than 100 m apart. Otherwise it returns null, and callers fall back to a zoom-15
     * view of one point.
     */
    private LatLngBounds computeTrackBounds() {
        if (maxCorner != null && minCorner != null) {
            if (maxCorner.latitude != 0 && maxCorner.longitude != 0 && minCorner.latitude != 0 && minCorner.longitude != 0) {
                float maxd[] = new float[3];
                Location.distanceBetween(maxCorner.latitude, maxCorner.longitude, minCorner.latitude, minCorner.longitude, maxd);
                // Location.distanceBetween puts the distance in metres into maxd[0]. Below 100 m,
                // a fitted box would zoom in further than the fixed zoom 15 used instead.
                if (maxd[0] > 100) {
                    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                    bounds.include(maxCorner);
                    bounds.include(minCorner);
                    return bounds.build();
                }
            }
        }
        return null;
    }

    /**
     * Fixed zoom 15 on the latest point; nothing happens until a point is known.
     */
    private void centerOnParticipant() {
        if (lastPoint != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 15));
        }
    }

    /**
     * A time more than 86400000 ms (24 h) before now is shown as "dd/MM HH:mm:ss", otherwise as
     * "HH:mm:ss". Both use the device's default timezone.
     */
    private static String formatTime(long dateMillis) {
        Date date = new Date(dateMillis);
        boolean over24h = System.currentTimeMillis() - dateMillis > 86400000;
        SimpleDateFormat format = new SimpleDateFormat(over24h ? "dd/MM HH:mm:ss" : "HH:mm:ss");
        return format.format(date);
    }

    /**
     * Cancels the timer and drops its cancelled tasks. The fields keep the cancelled objects,
     * which cannot be scheduled again, so callers create new ones before restarting.
     */
    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Called when the page's visibility changes. Showing it with no saved code opens the code
     * dialog after 1 s. Any hint schedules a check 500 ms later that reloads only when the hint
     * was true.
     */
    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (PreferencesManager.getPreferences(activity).getString("preferences.nowrun.entreno.codigo_seguimiento", "").equals("")) {
                TimerTask codeTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTrackingCodeDialog();
                            }
                        });
                    }
                };
                // The one-shot dialog timer takes the timer field, so a later stopTimers cancels
                // it too if it has not fired yet.
                timer = new Timer();
                timer.schedule(codeTask, 1000);
            }
        }
        // The delayed task reads the parameter captured at call time, not the field, so a later
        // hide does not stop a reload already scheduled for a show.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisibleToUser) {
                            applyMapType();
                            dialog = null;
                            firstUpdate = true;
                            loadTrackingData();
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * One item reopens the code dialog and the other opens the tracking settings; the call still
     * falls through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.proyecto.atoquedepito.R.id.action_seguimiento:
                showTrackingCodeDialog();
                break;
            case com.proyecto.atoquedepito.R.id.action_settings:
                Intent i = new Intent(activity, AjustesSeguimientoPrivadoActivity.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any marker tap toggles the stats panel. Returning false keeps the map's default marker
     * handling, which centres on the marker and shows its title.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        statsLayout.setVisibility(statsVisible ? View.GONE : View.VISIBLE);
        statsVisible = !statsVisible;
        return false;
    }

    /**
     * Creates the map fragment and binds every view. The stats panel width is set to half the
     * screen width.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = k();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The map arrives asynchronously, so map stays null until this callback runs; the map type
        // is applied once it exists.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                googleMap.setOnMarkerClickListener(ParticularTrackingFragment.this);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                applyMapType();
            }
        });
        fm.beginTransaction().a(mapFragment).commit();

        ImageView moreInfoImage = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewMoreInfo);
        ImageView centerParticipantImage = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewCentrarParticipante);
        ImageView centerTrackImage = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewCentrarRecorrido);

        moreInfoImage.setOnClickListener(this);
        centerTrackImage.setOnClickListener(this);
        centerParticipantImage.setOnClickListener(this);

        statsLayout = (LinearLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticas);
        latitudeLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasLatitud);
        longitudeLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasLongitud);
        altitudeLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasAltitud);
        maxAltitudeLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasAltitudMax);
        minAltitudeLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasAltitudMin);
        initialBatteryLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasBatInicial);
        batteryLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasBateria);
        precisionLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasPrecision);
        speedLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelocidad);
        maxSpeedLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelMax);
        avgSpeedLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelMedia);
        avgMovingSpeedLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasVelMediaMov);
        distanceLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDistancia);
        startLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasInicio);
        durationLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDuracion);
        lastLocationLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasUltimaLoc);
        sendFrequencyLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasFrecuenciaEnvio);
        positiveGainLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDesnivelPos);
        negativeGainLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasDesnivelNeg);
        nextUpdateLayout = (RelativeLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutEstadisticasProximaActualizacion);

        latitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewLatitud);
        longitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewLongitud);
        altitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewAltitud);
        maxAltitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewAltitudMax);
        minAltitudeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewAltitudMin);
        initialBatteryText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewBatInicial);
        batteryText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewBateria);
        precisionText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewPrecision);
        speedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelocidad);
        maxSpeedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelMax);
        avgSpeedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelMedia);
        avgMovingSpeedText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewVelMediaMov);
        distanceText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDistancia);
        startTimeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewInicio);
        durationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDuracion);
        lastLocationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUltimaLoc);
        sendFrequencyText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewFrecuenciaEnvio);
        positiveGainText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDesnivelPos);
        negativeGainText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDesnivelNeg);
        countdownChronometer = (CountdownChronometer) rootView.findViewById(com.proyecto.atoquedepito.R.id.chronometer);

        // The default shared preferences hold the user's tracking settings: units, shown stats,
        // auto-zoom and map type.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Only the width is changed; the height stays as the layout defines it.
        statsLayout.getLayoutParams().width = screenWidth / 2;
    }

    /**
     * Stops polling so timer tasks do not keep queueing requests after the fragment is destroyed.
     */
    @Override
    public final void onDestroy() {
        stopTimers();
        super.onDestroy();
    }

    /**
     * Moves the camera after new data, following the auto-zoom preference. With force, or in track
     * mode, it fits the track box when computeTrackBounds gives one, else zooms to ll. In
     * participant mode it zooms to ll at 15. Any other mode leaves the camera alone.
     */
    private void autoZoom(LatLng ll, boolean force) {
        try {
            String autoZoomStr = preferences.getString("key_autozoom_seguimiento_privado",
                    getString(com.proyecto.atoquedepito.R.string.preference_auto_zoom_track));
            if (!autoZoomStr.equals(getString(com.proyecto.atoquedepito.R.string.preference_auto_zoom_track)) && !force) {
                if (autoZoomStr.equals(getString(com.proyecto.atoquedepito.R.string.preference_auto_zoom_participante))) {
                    if (ll != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
                    }
                }
                return;
            }
            LatLngBounds bounds = computeTrackBounds();
            if (bounds != null) {
                // The height leaves room for mapPaddingTop and 230 more pixels, and 60 is the
                // padding inside the box.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight - mapPaddingTop - 230, 60));
            } else {
                if (ll != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps the preferred type to GoogleMap's numeric types: 1 normal, 2 satellite, 3 terrain, 4
     * hybrid. An unknown value falls back to 1. The type is set only when it differs from the
     * current one.
     */
    private void applyMapType() {
        if (map != null) {
            int currentMapType = map.getMapType();
            String mapTypeStr = preferences.getString("key_tipo_mapa_seguimiento",
                    getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_normal));
            int type = 1;
            if (!mapTypeStr.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_normal))) {
                if (mapTypeStr.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_satelite))) {
                    type = 2;
                } else if (mapTypeStr.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_hibrido))) {
                    type = 4;
                } else if (mapTypeStr.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_terreno))) {
                    type = 3;
                }
            }
            if (currentMapType != type) {
                map.setMapType(type);
            }
        }
    }

    /**
     * Returning to a visible page reloads everything, with the dialog and firstUpdate reset, the
     * same as the delayed task in setUserVisibleHint.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (visibleToUser) {
            applyMapType();
            dialog = null;
            firstUpdate = true;
            loadTrackingData();
        }
    }

    /**
     * The track button fits the track box, or centres on the participant when no usable box
     * exists. The participant button always centres at zoom 15. The info button toggles the stats
     * panel, as a marker tap does.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case com.proyecto.atoquedepito.R.id.imageViewCentrarRecorrido: {
                LatLngBounds bounds = computeTrackBounds();
                if (bounds != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight - mapPaddingTop - 230, 60));
                } else {
                    centerOnParticipant();
                }
            }
            break;
            case com.proyecto.atoquedepito.R.id.imageViewCentrarParticipante:
                centerOnParticipant();
                break;
            case com.proyecto.atoquedepito.R.id.imageViewMoreInfo:
                statsLayout.setVisibility(statsVisible ? View.GONE : View.VISIBLE);
                statsVisible = !statsVisible;
                break;
        }
    }

    /**
     * Leaves the polling timers running while paused; onDestroy stops them on teardown.
     */
    @Override
    public final void onPause() {
        super.onPause();
    }
}
