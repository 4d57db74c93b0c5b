// Stand-in for the maps library's Marker (no registry serves it): keeps its place, title,
// snippet, icon and visibility.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class Marker extends Overlay {
    private LatLng position;
    private final String title;
    private final String snippet;
    private Object icon;
    private boolean infoWindowShown;

    /** Changes the icon. */
    public class Delegate {
        public void setIcon(Object icon) throws RemoteException {
            Marker.this.icon = icon;
        }
    }

    public final Delegate a = new Delegate();

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.a;
        snippet = options.b;
        icon = options.c == null ? null : options.c.a;
    }

    public void remove() {
        removed = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Hides and shows the info window. */
    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
