// Stand-in for Play services' Status (no registry serves it): a code and, when the user can mend
// it, the screen that does.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status implements Result {
    /** Status code. */
    public final int f;
    /** What mends it, or null. */
    public final android.app.PendingIntent h;

    public Status(int statusCode, PendingIntent resolution) {
        this.f = statusCode;
        this.h = resolution;
    }

    /** Whether it succeeded. */
    public boolean a() {
        return f == 0;
    }
}
