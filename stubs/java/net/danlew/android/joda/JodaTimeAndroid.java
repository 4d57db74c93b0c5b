// Stand-in for the Joda-Time Android loader (served only as an AAR): the joda-time jar needs no
// setup here.
package net.danlew.android.joda;

import android.content.Context;

public class JodaTimeAndroid {
    /**
     * Empty here, unlike the library, which registers its time zone data.
     */
    public static void init(Context context) {
    }
}
