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

    public final Delegate delegate = new Delegate();

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon == null ? null : options.icon.image;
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

    /**
     * Sets the flag even for a hidden or removed marker, while the library shows an info window
     * only for a visible marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
