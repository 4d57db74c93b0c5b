/*
 * Shows on a map the recorded track of one evento, whose id arrives in the intent extras. onCreate
 * reads the evento, sets up the toolbar and asks for the map. onMapReady keeps the map and
 * registers for its loaded callback. onMapLoaded then loads the track points for the evento's
 * modality, draws them as a line with start and end markers, and fits the camera; the auto-focus
 * button fits it again to the same route.
 */
package com.galronor.now.nowrun.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.data.TrackEvent;
import com.galronor.now.nowrun.data.usedinresponse.Evento;

import java.sql.SQLException;
import java.util.List;

public class TrackEventoActivity extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    private int eventoId = 0;
    private Evento evento;
    private List<LatLng> route;
    private GoogleMap map;

    /**
     * Finds the extreme latitude and longitude in one pass, starting from limits set past every
     * valid value, then builds the bounds from the north-east and south-west corners. Example:
     * points (1, 2) and (3, -4) give north 3, south 1, east 2 and west -4, so the corners are (3,
     * 2) and (1, -4). An empty list leaves the starting limits unchanged.
     */
    private static LatLngBounds computeBounds(List<LatLng> points) {
        double north = -90;
        double south = 90;
        double east = -180;
        double west = 180;
        for (LatLng point : points) {
            if (point.latitude > north) {
                north = point.latitude;
            }
            if (point.latitude < south) {
                south = point.latitude;
            }
            if (point.longitude > east) {
                east = point.longitude;
            }
            if (point.longitude < west) {
                west = point.longitude;
            }
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(north, east));
        builder.include(new LatLng(south, west));
        return builder.build();
    }

    /**
     * Uses route as loaded by onMapLoaded(); until then there is nothing to centre on.
     */
    private void centerMap() {
        // The 60 passed with the bounds is the padding, in pixels, kept between the route and the
        // map edges.
        if (map != null && route != null)
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBounds(route), 60));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.imageViewAutoFocus)
            centerMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_evento);
        Bundle bundle = getIntent().getExtras();
        // Without extras eventoId stays 0 and onMapLoaded() draws nothing.
        if (bundle!=null) {
            // getInt returns 0 when the key is absent, which has the same effect as having no
            // extras.
            eventoId = bundle.getInt("id.evento");
            evento = Evento.getEventId(this,eventoId);
        }
        MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        findViewById(R.id.imageViewAutoFocus).setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is fixed text. The subtitle is set only when an evento was found.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setTitle("Mi track");
        if (evento!=null) {
            getDelegate().getSupportActionBar().setSubtitle(evento.getDenominacion());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Kept for onMapLoaded() and centerMap.
        map = googleMap;
        // Drawing waits for onMapLoaded, which is registered here and so is called only after the
        // map exists.
        map.setOnMapLoadedCallback(this);
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public final void onMapLoaded() {
        try {
            if (eventoId!=0) {
                // Points come from TrackEvent records for the evento's modality, in the order the
                // query returns them. The first point gets the start marker and the last gets the
                // end marker.
                route = TrackEvent.getLatLngsByModality(TrackEventoActivity.this, evento.getIdModalidad());
                // A single point draws no line and no markers, but centerMap still runs and fits
                // the camera to it.
                if (route.size() > 1) {
                    PolylineOptions polyline = new PolylineOptions();
                    polyline.width = ApplicationApp.POLYLINE_WIDTH;
                    polyline.color = getResources().getColor(R.color.colorPrimaryDark);
                    map.addPolyline(polyline.addAll(route));
                    // The anchor puts the icon's bottom edge on the point and its hotspot 20% in
                    // from the left.
                    MarkerOptions startMarker = new MarkerOptions().position(route.get(0)).anchor(0.2f, 1);
                    startMarker.icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio);
                    map.addMarker(startMarker);
                    MarkerOptions endMarker = new MarkerOptions().position(route.get(route.size() - 1));
                    // ic_final is used only when evento is known and enCurso() is false. Otherwise
                    // the end marker uses ic_entreno.
                    endMarker.icon = BitmapDescriptorFactory.fromResource(evento!=null && !evento.enCurso()?R.mipmap.ic_final:R.drawable.ic_entreno);
                    map.addMarker(endMarker);
                }
                centerMap();
            }
        } catch (SQLException e) {
            // If the query fails, the error is printed, route stays null and nothing is drawn.
            e.printStackTrace();
        }
    }
}
