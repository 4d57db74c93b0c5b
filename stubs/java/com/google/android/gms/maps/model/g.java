// Stand-in for the maps library's Marker under the name the code uses: keeps its place, title,
// snippet, icon and visibility.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class g extends Overlay {
    private LatLng position;
    private final String title;
    private final String snippet;
    private a_2 icon;
    private boolean infoWindowShown;

    /** Changes the icon. */
    public class Delegate {
        public void a(a_2 icon) throws RemoteException {
            g.this.icon = icon;
        }
    }

    public final Delegate a = new Delegate();

    public g(h options) {
        position = options.position;
        title = options.a;
        snippet = options.b;
        icon = options.c;
    }

    /** Removes the marker. */
    public void a() {
        removed = true;
    }

    public void a(boolean visible) {
        this.visible = visible;
    }

    public void a(LatLng position) {
        this.position = position;
    }

    public LatLng j() {
        return position;
    }

    public String k() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public a_2 getIcon() {
        return icon;
    }

    /** Hides and shows the info window. */
    public void b() {
        infoWindowShown = false;
    }

    public void c() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
