package com.galronor.now.nowrun.data;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Objeto que encapsula los overlays que se muestran al usuario.
 */
public final class RouteOverlay {

    public Marker startMarker;
    public Marker endMarker;
    public Circle routeLine;
    public int index;
    public boolean isRunning = false;

    public RouteOverlay(Marker start, Marker end, boolean isRunning) {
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
        startMarker.setPosition(point);
        if (endMarker != null)
            endMarker.setPosition(point);
        if (routeLine != null) {
            routeLine.setCenter(point);
            routeLine.setRadius(dist.floatValue());
        }
    }

    /** Establece el marcador del final de la ruta. */
    public final void setEndMarker(Marker endMarker) {
        this.endMarker = endMarker;
        // The endMarker argument must be non-null.
        this.endMarker.setVisible(true);
        startMarker.setVisible(true);
    }


    /** Elimina el marcador final. */
    public final void resetMarkers(boolean startVisible) {
        if (endMarker != null)
            endMarker.remove();

        // Cleared whether or not there was a marker.
        endMarker = null;
        startMarker.setVisible(startVisible);
    }
}
