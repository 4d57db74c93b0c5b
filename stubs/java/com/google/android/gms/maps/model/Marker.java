// Stand-in for the maps library's Marker (no registry serves it): keeps its place, title and icon.
package com.google.android.gms.maps.model;

public class Marker extends Overlay {
    private LatLng position;
    private final String title;
    private final a_2 icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.a;
        icon = options.c == null ? null : options.c.a;
    }

    public void remove() {
        removed = true;
    }

    /** Removes the marker. */
    public void a() {
        remove();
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

    public a_2 getIcon() {
        return icon;
    }

    /** Shows the info window. */
    public void c() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
