package com.galronor.now.nowrun.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.model.g;

/**
 * Objeto que encapsula los overlays que se muestran al usuario.
 */
public final class RouteOverlay {

    public g startMarker;
    public g endMarker;
    public e routeLine;
    public int index;
    public boolean isRunning = false;

    public RouteOverlay(g start, g end, boolean isRunning) {
        startMarker = start;
        endMarker = end;
        // routeLine starts null, so addPoint only moves the markers until it is assigned.
        routeLine = null;
        this.isRunning = isRunning;
    }

    /** Lleva los elementos del mapa al punto indicado. */
    public final void addPoint(LatLng point, Float dist) {

        // startMarker must be non-null. dist is only unboxed when routeLine is set, so a null dist
        // is accepted otherwise.
        startMarker.a(point);
        if (endMarker != null)
            endMarker.a(point);
        if (routeLine != null) {
            routeLine.a(point);
            routeLine.a(dist.floatValue());
        }
    }

    /** Establece el marcador del final de la ruta. */
    public final void setEndMarker(g endMarker) {
        this.endMarker = endMarker;
        // The endMarker argument must be non-null.
        this.endMarker.a(true);
        startMarker.a(true);
    }


    /** Elimina el marcador final. */
    public final void resetMarkers(boolean startVisible) {
        if (endMarker != null)
            endMarker.a();

        // Cleared whether or not there was a marker.
        endMarker = null;
        startMarker.a(startVisible);
    }
}
