// Stand-in for the maps library's UiSettings: which controls show.
package com.google.android.gms.maps;

import android.os.RemoteException;

public class UiSettings {
    boolean zoomControls, compass = true, toolbar = true;

    /** Shows the zoom controls. */
    public void a() {
        zoomControls = true;
    }

    /** Switches controls off. */
    public class Delegate {
        public void b() throws RemoteException {
            compass = false;
        }

        public void c() throws RemoteException {
            toolbar = false;
        }
    }

    public final Delegate delegate = new Delegate();
}
