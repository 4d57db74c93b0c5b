// Stand-in for the maps library's Polyline under the name the code uses.
package com.google.android.gms.maps.model;

public class l extends Polyline {

    public l(m options) {
        super(options);
    }

    /** Removes the line. */
    public void a() {
        remove();
    }
}
