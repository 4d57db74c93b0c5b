// Stand-in for Play services' LocationListener (no registry serves it): a fix reaches the method
// under either name.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    /**
     * Abstract in Play services.
     */
    default void onLocationChanged(Location location) {
        a(location);
    }

    default void a(Location location) {
    }
}
