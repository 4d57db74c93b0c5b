// Stand-in for the maps library's UiSettings: which controls show.
package com.google.android.gms.maps;

import android.os.RemoteException;

public class UiSettings {
    /**
     * Zoom controls start off; real maps enable them by default.
     */
    boolean zoomControls, compass = true, toolbar = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    /** Switches controls off. */
    public class Delegate {
        public void setCompassEnabled(boolean enabled) throws RemoteException {
            compass = enabled;
        }

        public void setMapToolbarEnabled(boolean enabled) throws RemoteException {
            toolbar = enabled;
        }
    }

    public final Delegate delegate = new Delegate();
}
