// Stand-in for the maps library's RuntimeRemoteException under the name the code uses.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class n extends RuntimeRemoteException {
    public n(RemoteException cause) {
        super(cause);
    }
}
