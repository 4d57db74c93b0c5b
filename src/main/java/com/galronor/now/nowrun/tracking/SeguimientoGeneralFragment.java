/*
 * Shows the positions of general training sessions as markers on a Google map. onActivityCreated
 * measures the screen, builds the training request with this fragment as its listener, and adds a
 * new SupportMapFragment. When that map is ready, it applies the preferred map type and queues the
 * request. onResponse redraws one centred marker per session and fits the camera around all of
 * them. onResume re-applies the map type and re-queues the request once the map exists. Admins get
 * a menu action that opens EntrenoDirectoActivity.
 */
package com.galronor.now.nowrun.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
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

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galronor.now.nowrun.activities.EntrenoDirectoActivity;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseEntrenoGeneral;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.List;

public final class SeguimientoGeneralFragment extends BaseFragment implements ResultCallback {
    /**
     * Null until onMapReady assigns it; updateMapType and onResume check for that.
     */
    private GoogleMap mapa;
    private GsonRequest<ResponseBase<List<ResponseEntrenoGeneral>>> entrenoRequest;
    private SeguimientoActivity activity;
    /**
     * Screen size in pixels, used as the area the camera bounds must fit.
     */
    private int screenWidth;
    private int screenHeight;
    private SharedPreferences preferences;

    /**
     * Maps the stored preference string to a map type constant. For example, the satellite string
     * gives 2, the hybrid string 4 and the terrain string 3. A missing key reads as the normal
     * string, and both it and any unmatched value keep 1.
     */
    private void updateMapType() {
        if (mapa != null) {
            int mapType = mapa.getMapType();
            String tipoMapa = preferences.getString("key_tipo_mapa_seguimiento", getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_normal));
            // map types: 1 normal, 2 satellite, 3 terrain, 4 hybrid
            int tipo = 1;
            boolean comparison = tipoMapa.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_normal));
            if (!comparison) {
                comparison = tipoMapa.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_satelite));
                if (comparison) {
                    tipo = 2;
                } else {
                    comparison = tipoMapa.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_hibrido));
                    if (comparison) {
                        tipo = 4;
                    } else {
                        comparison = tipoMapa.equals(getString(com.proyecto.atoquedepito.R.string.preference_tipo_mapa_terreno));
                        if (comparison) {
                            tipo = 3;
                        }
                    }
                }
            }
            // The type is only set when it differs from the current one.
            if (mapType != tipo) {
                mapa.setMapType(tipo);
            }
        }
    }

    public static SeguimientoGeneralFragment newInstance() {
        return new SeguimientoGeneralFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_seguimiento_general, container, false);
    }

    @Override
    public final void onAttach(Context c) {
        super.onAttach(c);
        if (c instanceof SeguimientoActivity) {
            activity = (SeguimientoActivity) c;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only admins get the options menu. activity was set in onAttach, which runs before
        // onCreate.
        if (Utility.isAdmin(activity))
            setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(com.proyecto.atoquedepito.R.menu.menu_entreno_general_entreno_directo, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onError(VolleyError error) {
    }

    @Override
    public final void onResponse(Object response) {
        // Errors are ignored in onError, so only successful responses reach this method.
        ResponseBase<List<ResponseEntrenoGeneral>> entrenoGeneralResponse = (ResponseBase<List<ResponseEntrenoGeneral>>) response;
        if (entrenoGeneralResponse.codigo == 0) {
            List<ResponseEntrenoGeneral> entrenos = entrenoGeneralResponse.data;
            // Removes the previous markers, so queuing the request again on resume redraws them
            // instead of stacking duplicates.
            mapa.clear();
            int i = 0;
            ResponseEntrenoGeneral entrenoGeneral;
            while (i < entrenos.size()) {
                entrenoGeneral = entrenos.get(i);
                MarkerOptions marker = new MarkerOptions().position(new LatLng(entrenoGeneral.lt, entrenoGeneral.ln));
                marker.icon = BitmapDescriptorFactory.fromResource(com.proyecto.atoquedepito.R.mipmap.ic_marcador1);
                // An anchor of (0.5, 0.5) centres the icon on the session's position.
                mapa.addMarker(marker.anchor(0.5F, 0.5F));
                i++;
            }
            GoogleMap mapa = this.mapa;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // A second pass over the same list gathers every position into the bounds.
            for (i = 0; i < entrenos.size(); i++) {
                entrenoGeneral = entrenos.get(i);
                builder.include(new LatLng(entrenoGeneral.lt, entrenoGeneral.ln));
            }
            // Bounds need a point: with nobody training the camera stays where it is.
            if (!entrenos.isEmpty())
                mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), this.screenWidth, this.screenHeight, 60));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.proyecto.atoquedepito.R.id.action_entreno_directo)
            startActivity(new Intent(activity, EntrenoDirectoActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Display.getSize gives the screen size in pixels for the camera fit.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        this.entrenoRequest = new GsonRequest<>(Constants.Endpoints.GetGeneralTraining.url, new String[0], new String[0],
                new com.google.gson.reflect.TypeToken<ResponseBase<List<ResponseEntrenoGeneral>>>() {
                }.getType());
        this.entrenoRequest.listener = this;
        FragmentManager kFragmentManager = k();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The request is only queued from this callback, so onResponse always runs with mapa
        // already set.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap gmap) {
                mapa = gmap;
                updateMapType();
                RequestManager.getRequestQueue(activity).add(entrenoRequest);
            }
        });
        kFragmentManager.beginTransaction().a(mapFragment).commit();
        // updateMapType reads preferences, so this must be assigned before the map callback or onResume()
        // calls it.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on each onResume() call: it re-applies the map type and re-queues the request. Before the
        // map instance exists, updateMapType does nothing and the map callback sends the request.
        updateMapType();
        // Before the map is ready, this skips the request and leaves it to the map callback.
        if (entrenoRequest != null && mapa != null)
            RequestManager.getRequestQueue(activity).add(entrenoRequest);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
