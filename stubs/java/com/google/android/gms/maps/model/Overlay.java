// Part of the maps stand-in: what every shape on a map shares: it can be hidden or removed.
package com.google.android.gms.maps.model;

public abstract class Overlay {
    boolean visible = true;
    boolean removed;

    public boolean isVisible() {
        return visible && !removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
