/*
 * Shows on a map the users who are training live, with a count, a marker for each user who has a
 * position, and a camera fitted to those markers. onCreate sets the layout, asks for the map
 * asynchronously and records the screen size. Only in onMapReady is the map stored and the request
 * sent, so onResponse always finds map set. Clicking a marker zooms to it and opens its info
 * window.
 */
package com.galronor.now.nowrun.activities

import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.android.volley.VolleyError
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.reflect.TypeToken
import com.proyecto.atoquedepito.R
import com.galronor.now.nowrun.ResourceIds
import com.galronor.now.nowrun.callbacks.ResultCallback
import com.galronor.now.nowrun.data.response.ResponseBase
import com.galronor.now.nowrun.data.response.ResponseEntrenoDirecto
import com.galronor.now.nowrun.g.GsonRequest
import com.galronor.now.nowrun.g.RequestManager
import com.galronor.now.nowrun.utilities.Constants

class EntrenoDirectoActivity : AppCompatActivity(), GoogleMap.OnMapLoadedCallback, OnMapReadyCallback, OnMarkerClickListener , ResultCallback<Any> {

    /**
     * Screen size in pixels, recorded in onCreate and passed as the view size to newLatLngBounds.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * The request is sent from here rather than onCreate so that map is initialized before any
     * response arrives.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap
        val uiSettings = map.uiSettings
        uiSettings.setZoomControlsEnabled(true)
        map.setOnMarkerClickListener(this)
        val request = GsonRequest<Any>(
                Constants.Endpoints.GetDirectTraining.url,
                EntrenoDirectoListType().type,
                arrayOf(),
                arrayOf()
        )
        request.setListener(this)
        RequestManager.getRequestQueue(this).add(request)
    }

    /**
     * Assigned only in onMapReady.
     */
    private lateinit var map : GoogleMap

    override fun onResponse(response: Any?) {
        // Non-null cast: a null response throws here.
        val responseBase = response as ResponseBase<List<ResponseEntrenoDirecto>>
        if (responseBase.codigo == 0) {
            val textView = findViewById<TextView>(ResourceIds.IdConstants.total)
            // The total counts every entry, including those without a position that get no marker
            // below.
            textView.setText("Usuarios entrenando en directo: ${responseBase.data.size}")
            // A user without a position gets no marker and is left out of the bounds.
            val located = responseBase.data.filter { it.latitud != null && it.longitud != null }
            located.forEach{
                directo ->
                val markerOptions = MarkerOptions().position(LatLng(directo.latitud!!, directo.longitud!!))
                markerOptions.title(directo.nombre)
                map.addMarker(markerOptions)
            }

            // With zero or one located user the camera is left where it is; bounds are fitted only
            // for two or more points.
            if (located.size > 1) {

                // The 100 is padding in pixels; with a 1080 by 1920 screen the points are fitted
                // inside an 880 by 1720 area.
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(computeBounds(located), screenWidth, screenHeight, 100)
                map.moveCamera(cameraUpdate)
            }
        }
    }

    override fun onError(error: VolleyError?) {


    }

    override fun onMapLoaded() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entreno_directo)
        // Uses the framework fragment manager and MapFragment, not the support versions.
        val mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment
        mapFragment.getMapAsync(this)
        val display = windowManager.defaultDisplay
        val size = Point()
        // getSize writes the display size into size, read on the next two lines.
        display.getSize(size)
        screenWidth = size.x
        screenHeight = size.y
    }

    class EntrenoDirectoListType : TypeToken<ResponseBase<List<ResponseEntrenoDirecto>>>()

    /**
     * Returning true consumes the click, so only this handling runs: an instant move to zoom 10 on
     * the marker, then its info window showing the user's name.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        val lat = marker.position!!.latitude
        val lng = marker.position!!.longitude
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat,lng),10f))
        marker.showInfoWindow()
        return true
    }


    /**
     * This is only called with at least two located users, so the builder always has points when
     * build() runs.
     */
    private fun computeBounds(directos : List<ResponseEntrenoDirecto>) : LatLngBounds {
        val builder = LatLngBounds.Builder()

        // The !! hold because the caller passes only the filtered, located users.
        directos.forEach { directo -> builder.include(LatLng(directo.latitud!!, directo.longitud!!)) }
        return builder.build()
    }
}
