/*
 * Shows the summary of one stored workout next to a Google map of its recorded points, and can
 * colour the route by speed, altitude or coverage on request. The host activity, taken in
 * onAttach, supplies tracks, summary, workout and useKilometers, and onCreate builds the colour
 * scale from it. onActivityCreated adds a map fragment, fills the distance, duration and
 * update-frequency labels and wires the buttons. The map arrives later in onMapReady, which draws
 * the plain track and, half a second later, places start and end markers and frames the camera.
 * Each colour button calls drawTrack, which rebuilds the colour bar, sets the min and max labels
 * and replaces the drawn polylines.
 */
package com.galronor.now.nowrun.entreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.activities.EntrenoHistorialItemActivity;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.CoverageStats;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.tracking.BaseFragment;
import com.galronor.now.nowrun.utilities.LocationTracker;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Muestra el resumen de un entrenamiento y un mapa con el track del usuario
 */
public final class HistorialMapFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Assigned only in onMapReady and null until then, which onClick checks before touching it.
     */
    GoogleMap map;
    /**
     * Host screen that provides the workout data; set in onAttach only when the context is that
     * activity type.
     */
    EntrenoHistorialItemActivity activity;
    private ImageView autoFocusButton;
    /**
     * Set once in onMapReady and never cleared; onResume uses it to skip camera framing before the
     * map exists.
     */
    private boolean mapReady = false;
    private TextView distanceText;
    private TextView durationText;
    private TextView frequencyText;
    private ImageView mapTypeButton;
    private ImageView trackNothingButton;
    private ImageView altitudeButton;
    private ImageView speedButton;
    private ImageView coverageButton;
    /**
     * Holds one coloured view per entry of the current scale, rebuilt by buildColorBar;
     * colorBarParent is the container that onClick shows or hides.
     */
    private LinearLayout colorBarLayout;
    private LinearLayout colorBarParent;
    private TextView valueMinText;
    private TextView valueMaxText;
    private TextView valueTypeText;
    /**
     * Turns a value, given as its offset from the minimum, into a colour for the selected mode;
     * created in onCreate and given a range in drawTrack before the loop calls getColor.
     */
    private LocationTracker colorScale;
    /**
     * Polylines added to the map by drawTrack, kept so clearPolylines can take them off the map
     * before the next draw.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();


    /**
     * Añade marcadores al comienzo y al final del track
     */
    private void addTrackMarkers() {

        // With two or more points, the markers go on the first and last points and the camera fits
        // the summary bounds with 40 px padding. With one point, both markers share it and the
        // bounds hold just that point, with 80 px padding. An empty track adds nothing and leaves
        // the camera where it is.
        if (activity.tracks.size() > 1) {
            //Set map marker
            MarkerOptions endMarker = new MarkerOptions()
                    .position(activity.tracks.get(activity.tracks.size() - 1).getLatLng())
                    .anchor(0.2f, 1.0f);
            // An anchor of (0.2, 1.0) pins the position 20% in from the icon's left edge, at its
            // bottom.
            endMarker.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.mipmap.ic_final);
            map.addMarker(endMarker);

            //Set map marker
            MarkerOptions startMarker = new MarkerOptions()
                    .position(activity.tracks.get(0).getLatLng())
                    .anchor(0.2f, 1.0f);
            startMarker.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.mipmap.ic_inicio);
            map.addMarker(startMarker);

            //Move the camera to the position with a zoom
            LatLngBounds bounds = activity.summary.computeBounds();
            // computeBounds may return null; the markers are then still placed but the camera does
            // not move.
            if (bounds != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
            }
        } else if (activity.tracks.size() == 1) {
            //Set map marker
            MarkerOptions endMarker = new MarkerOptions()
                    .position(activity.tracks.get(0).getLatLng())
                    .anchor(0.2f, 1.0f);
            endMarker.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.mipmap.ic_final);
            map.addMarker(endMarker);

            //Set map marker
            MarkerOptions startMarker = new MarkerOptions()
                    .position(activity.tracks.get(0).getLatLng())
                    .anchor(0.2f, 1.0f);
            startMarker.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.mipmap.ic_inicio);
            map.addMarker(startMarker);

            //Move the camera to the position with a zoom
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            // newLatLngBounds needs a map view that has already been laid out; this method runs
            // only from the delayed task in onMapReady and from the auto-focus button.
            boundsBuilder.include(activity.tracks.get(0).getLatLng());
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 80));
        }
    }


    //======================================================================================
    // Polylines
    //======================================================================================

    /**
     * Borra todas las polilineas dibujadas
     */
    private void clearPolylines() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
    }


    /**
     * Muestra un dialogo con la información de la cobertura del usuario
     */
    private void showCoverageSummary() {
        // The coverage statistics are recomputed from the full point list each time the coverage
        // mode is chosen.
        CoverageStats coverageStats = new CoverageStats(activity.tracks);
        String message = String.format(getString(com.proyecto.atoquedepito.R.string.fragement_mapa_resumen_cobertura_), coverageStats
                .getCoveredPercent()) + "\n";
        // The covered-percent line is always shown. The extra, full and partial lines follow in
        // that order, each only when covered is above zero and its own percentage is above zero;
        // the partial line has no trailing newline because it comes last.
        if (coverageStats.getCoveredPercent() > 0) {
            if (coverageStats.getExtraPercent() > 0) {
                message += String.format(getString(com.proyecto.atoquedepito.R.string.fragement_mapa_resumen_cobertura4), coverageStats
                        .getExtraPercent()) + "\n";
            }
            if (coverageStats.getFullPercent() > 0) {
                message += (String.format(getString(com.proyecto.atoquedepito.R.string.fragement_mapa_resumen_cobertura3), coverageStats
                        .getFullPercent()) + "\n");
            }
            if (coverageStats.getPartialPercent() > 0) {
                message += (String.format(getString(com.proyecto.atoquedepito.R.string.fragement_mapa_resumen_cobertura2), coverageStats
                        .getPartialPercent()));
            }
        }

        // The dialog has only an accept button, which just dismisses it.
        new MaterialDialog.Builder(activity).title(com.proyecto.atoquedepito.R.string.fragement_mapa_resumen_cobertura)
                .content(message)
                .positiveText(com.proyecto.atoquedepito.R.string.aceptar)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Actualiza las etiquetas de los valore mínimos y máximos sobre la barra de color
     *
     * @param maxValue  valor máximo
     * @param minValue  valor mínimo
     * @param itemLabel nombre del valor representado
     */
    private void setValueLabels(String maxValue, String minValue, String itemLabel) {
        valueTypeText.setText(itemLabel);
        valueMinText.setText(minValue);
        valueMaxText.setText(maxValue);
    }

    /**
     * Takes no arguments; all data is read from the host activity once the fragment is attached.
     */
    public static HistorialMapFragment newInstance() {
        return new HistorialMapFragment();
    }

    /**
     * Dibuja el track en el mapa segun el tipo pasado
     *
     * @param type tipo de track (TrackerPriority)
     */
    private void drawTrack(int type) {
        int trackColor = getResources().getColor(com.proyecto.atoquedepito.R.color._01);
        // Order matters: the colour bar and the range are set before the loop below calls
        // getColor, and the old polylines are removed before the new ones are added.
        this.buildColorBar(type);

        switch (type) {
            case LocationTracker.TrackerPriority.NONE:
                trackColor = getResources().getColor(com.proyecto.atoquedepito.R.color.colorPrimaryDark);
                break;
            case LocationTracker.TrackerPriority.SPEED:
                //Ajustamos el maximo y el mínimo a la escala de colores
                String speedUnit;
                float speedFactor;
                // The summary speeds are in metres per second: 3.6 converts them to km/h and
                // 2.2369363 to miles per hour. A maxSpeed of 5 therefore reads as 18.0 km/h, or
                // 11.2 with the imperial label.
                if (activity.useKilometers) {
                    speedFactor = 3.6f;
                    speedUnit = " km/h";
                } else {
                    speedFactor = 2.2369363f;
                    speedUnit = " m/h";
                }

                // The range is the spread from max to min, and each point is later passed as its
                // offset from the minimum, so the colours span from the slowest point of this
                // workout to the fastest.
                colorScale.setRange(type, activity.summary.maxSpeed - activity.summary.minSpeed);

                setValueLabels(String.format("%.1f", activity.summary.maxSpeed * speedFactor) + speedUnit,
                        String.format("%.1f", activity.summary.minSpeed * speedFactor) + speedUnit,
                        getString(com.proyecto.atoquedepito
                                .R.string.fragement_mapa_velocidad));
                break;
            case LocationTracker.TrackerPriority.ALTITUDE:
                // Altitude follows the same scheme: with a minimum of 100 m and a maximum of 300 m
                // the range is 200, and a point at 250 m is looked up as 150. The labels truncate
                // to whole metres.
                colorScale.setRange(type, activity.summary.maxAltitude - activity.summary.minAltitude);
                setValueLabels((int) activity.summary.maxAltitude + " m", (int) activity.summary.minAltitude + " m", getString(com.proyecto.atoquedepito
                        .R.string.fragement_mapa_altitud));
                break;
            case LocationTracker.TrackerPriority.COVERAGE:
                // Coverage uses a range of zero and passes each point's coverage type straight to
                // getColor, with no minimum subtracted. The labels are fixed, and the summary
                // dialog opens each time this mode is chosen.
                colorScale.setRange(type, 0);
                setValueLabels("4G", "None", getString(com.proyecto.atoquedepito.R.string.fragement_mapa_cobertura));
                showCoverageSummary();
                break;
            default:
                break;
        }

        //Dibujamos el track en el mapa
        clearPolylines();
        // The plain mode draws one polyline over summary.points in a single colour.
        if (type == LocationTracker.TrackerPriority.NONE) {
            PolylineOptions trackPolyline = new PolylineOptions();
            trackPolyline.width = ApplicationApp.POLYLINE_WIDTH;
            trackPolyline.color = trackColor;
            polylines.add(map.addPolyline(trackPolyline.addAll(activity.summary.points)));
        } else {
            // lastColor keeps the last real colour for speed and altitude. lastValue is the colour
            // of the polyline being built, so a new polyline starts only when the colour changes.
            int lastColor = -1;
            int currentColor = 0;

            int lastValue = 0;
            PolylineOptions currentPolyline = null;
            for (int i = 0; i < activity.tracks.size(); i++) {

                Track track = activity.tracks.get(i);
                if (type == LocationTracker.TrackerPriority.COVERAGE) {
                    currentColor = colorScale.getColor(track.getTipoCobertura());

                } else {
                    switch (type) {
                        case LocationTracker.TrackerPriority.SPEED:
                            currentColor = colorScale.getColor(track.getSpeed() - activity.summary.minSpeed);
                            break;
                        case LocationTracker.TrackerPriority.ALTITUDE:
                            currentColor = colorScale.getColor(track.getAltitude() - activity.summary.minAltitude);
                            break;
                    }

                    // -1 means no color for this value; keep the previous one
                    if (currentColor != -1) {
                        lastColor = currentColor;
                    }
                    currentColor = lastColor;
                }


                //Nueva polilinea, seguimos añadiendo puntos sobre la polilinea correspondiente
                if (currentColor != lastValue) {
                    if (currentPolyline != null && currentPolyline.points.size() > 0) {
                        polylines.add(map.addPolyline(currentPolyline));
                    }
                    currentPolyline = new PolylineOptions();
                    currentPolyline.width = ApplicationApp.POLYLINE_WIDTH;
                    currentPolyline.color = currentColor;
                    if (i != 0)
                        currentPolyline.add(activity.tracks.get(i - 1).getLatLng());
                    lastValue = currentColor;
                }

                //Añadir latlng-
                currentPolyline.add(activity.tracks.get(i).getLatLng());
            }

            // The last open polyline is added to the map only here, after the loop.
            if (currentPolyline != null && currentPolyline.points.size() > 0) {
                polylines.add(map.addPolyline(currentPolyline));
            }
        }
    }

    /**
     * Construye la barra con el gradiente de color segun el tipo de track
     *
     * @param type tipo de track
     */
    private void buildColorBar(int type) {
        // Each colour gets one view with weight 1.0, so the bar is split into equal bands. The old
        // bands are removed first so that switching modes does not stack them.
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, which is why the weight
        // applies inside this LinearLayout.
        int[] colors = LocationTracker.getColors(type);
        colorBarLayout.removeAllViews();
        for (int color : colors) {
            View view = new View(activity);
            TableLayout.LayoutParams paramsExample = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            view.setLayoutParams(paramsExample);
            view.setBackgroundColor(color);
            colorBarLayout.addView(view);
        }
    }

    //======================================================================================
    // Fragment Events
    //======================================================================================

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View root = inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_entreno_mapa, container, false);
        return root;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The rest of the fragment reads tracks, summary, workout and useKilometers from this
        // activity.
        if (context instanceof EntrenoHistorialItemActivity) {
            activity = (EntrenoHistorialItemActivity) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // colorScale is built from activity, so activity must already be set by onAttach when
        // this runs.
        colorScale = new LocationTracker(activity);
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        mapReady = true;
        map.getUiSettings().setZoomControlsEnabled(true);
        // The bottom padding of 130 keeps the map controls and the bounds framing that far above
        // the bottom edge.
        map.setPadding(0, 0, 0, 130);

        // The preference holds the dialog's list index, 0 to 3. Adding one gives the GoogleMap
        // type constants 1 to 4 (normal, satellite, terrain, hybrid), so with nothing saved, index
        // 0 gives the normal map.
        int mapType = PreferencesManager.getPreferences(activity)
                .getInt("preferences.nowrun.entreno.tipo_mapa_historial", 0);
        mapType++;
        map.setMapType(mapType);

        // The plain track is drawn right away; the markers and camera framing come later from the
        // timer task.
        drawTrack(LocationTracker.TrackerPriority.NONE);
        // This listener is set here rather than with the others in onActivityCreated, because
        // addTrackMarkers uses map, which is only assigned in this callback.
        autoFocusButton.setOnClickListener(this);

        // The Timer runs its task on a background thread, so the marker work is posted back with
        // runOnUiThread, because GoogleMap may only be used on the main thread. The 500 ms delay
        // makes addTrackMarkers run well after this callback has returned.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        addTrackMarkers();
                    }
                });
                // Its one task done, the timer's thread ends.
                timer.cancel();
            }
        }, 500);

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map fragment is added through the FragmentManager from k(). getMapAsync can be
        // called before the commit because its result is delivered later, through onMapReady.
        FragmentManager fragmentManager = k();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        fragmentManager.beginTransaction().a(mapFragment).commit();

        // Seleccionamos los botones del gráfico

        autoFocusButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewAutoFocus);
        distanceText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDistancia);
        durationText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewDuracion);
        frequencyText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewFrecuencia);
        mapTypeButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewTypeMap);
        trackNothingButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewTrackNothing);
        altitudeButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewTrackAltitud);
        speedButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewTrackSpeed);
        coverageButton = (ImageView) rootView.findViewById(com.proyecto.atoquedepito.R.id.imageViewTrackCobertura);
        // Coverage colouring is offered only for finished workouts.
        coverageButton.setVisibility(activity.workout.isFinished() ? View.VISIBLE : View.GONE);

        colorBarLayout = (LinearLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutTrackColor);
        colorBarParent = (LinearLayout) rootView.findViewById(com.proyecto.atoquedepito.R.id.linearLayoutTrackColorParent);
        valueMinText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValueMin);
        valueMaxText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValueMax);
        valueTypeText = (TextView) rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValueType);

        //Rellenamos los títulos
        distanceText.setText(String.format("%.2f", activity.summary.distance / (activity.useKilometers ? 1000.0f : 1609.3472f)) + (activity.useKilometers ? " km" : " mi"));
        // The distance, set just above, divides metres by 1000 or 1609.3472 and keeps two decimals
        // in the default locale, so 5000 m shows as 5.00 km or 3.11 mi. The duration is shown as
        // raw seconds with no conversion.
        durationText.setText(activity.workout.getDuration() + " s");
        String frequency = "1s";
        // lastUpdate is cast to whole seconds, and only 1, 30, 60, 180 and 300 are named; 180
        // shows as 3 min. Any other value keeps the default 1s, written without a space.
        switch ((int) activity.summary.lastUpdate) {
            case 1:
                frequency = "1 s";
                break;
            case 30:
                frequency = "30 s";
                break;
            case 60:
                frequency = "1 min";
                break;
            case 180:
                frequency = "3 min";
                break;
            case 300:
                frequency = "5 min";
                break;
            default:
                break;
        }
        frequencyText.setText(frequency);


        //Listeners
        mapTypeButton.setOnClickListener(this);
        altitudeButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        coverageButton.setOnClickListener(this);
        trackNothingButton.setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // map stays null until onMapReady runs, so framing is skipped before that. The framing matches
        // addTrackMarkers but adds no markers.
        if (mapReady) {
            if (activity.tracks.size() > 1) {
                //Move the camera to the position with a zoom
                LatLngBounds bounds = activity.summary.computeBounds();
                if (bounds != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
                }
            } else if (activity.tracks.size() == 1) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(activity.tracks.get(0).getLatLng());
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 80));
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Every button acts on the map, which arrives asynchronously.
        if (map == null) return;
        int id = v.getId();
        switch (id) {
            // Auto-focus places the markers again and reframes the camera on the whole track.
            case com.proyecto.atoquedepito.R.id.imageViewAutoFocus:
                addTrackMarkers();
                break;

            case com.proyecto.atoquedepito.R.id.imageViewTypeMap:
                // The dialog opens with the saved index selected. On a choice it saves the index
                // and applies map type which plus one; -1 means nothing was chosen, and nothing
                // changes.
                MaterialDialog mapTypeDialog = new MaterialDialog.Builder(activity)
                        .items(com.proyecto.atoquedepito.R.array.preferencias_tipo_mapa)
                        .positiveText(com.proyecto.atoquedepito.R.string.aceptar)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.SingleChoiceCallback() {
                            @Override
                            public final boolean onSelection(MaterialDialog dialog, int which) {
                                if (which != -1) {
                                    int mapType = 1;
                                    switch (which) {
                                        case 1:
                                            mapType = 2;
                                            break;
                                        case 2:
                                            mapType = 3;
                                            break;
                                        case 3:
                                            mapType = 4;
                                            break;
                                    }
                                    // The list index is stored, not mapType; onMapReady adds one to it
                                    // when the screen loads again.
                                    PreferencesManager.getInstance(activity).editor.putInt("preferences.nowrun.entreno.tipo_mapa_historial", which).commit();
                                    map.setMapType(mapType);
                                }
                                return true;
                            }
                        })
                        .onNegative(new MaterialDialog.ButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                // Preselects the stored index; with nothing saved, it marks index 1.
                mapTypeDialog.setSelectedIndex(PreferencesManager
                        .getPreferences(activity)
                        .getInt("preferences.nowrun.entreno.tipo_mapa_historial", 1));
                mapTypeDialog.show();
                break;

            case com.proyecto.atoquedepito.R.id.imageViewTrackSpeed:
                // The colour bar is shown before drawing in the three colour modes and hidden
                // again in the plain mode.
                colorBarParent.setVisibility(View.VISIBLE);
                drawTrack(LocationTracker.TrackerPriority.SPEED);
                // Color modes use 212 and the plain track uses 130, the same value set in onMapReady;
                // keep these pairs in step when changing either.
                map.setPadding(0, 0, 0, 212);
                break;
            case com.proyecto.atoquedepito.R.id.imageViewTrackAltitud:
                colorBarParent.setVisibility(View.VISIBLE);
                drawTrack(LocationTracker.TrackerPriority.ALTITUDE);
                map.setPadding(0, 0, 0, 212);
                break;

            case com.proyecto.atoquedepito.R.id.imageViewTrackCobertura:
                colorBarParent.setVisibility(View.VISIBLE);
                drawTrack(LocationTracker.TrackerPriority.COVERAGE);
                map.setPadding(0, 0, 0, 212);
                break;

            case com.proyecto.atoquedepito.R.id.imageViewTrackNothing:
                colorBarParent.setVisibility(View.GONE);
                drawTrack(LocationTracker.TrackerPriority.NONE);
                map.setPadding(0, 0, 0, 130);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
