// Stand-in for Play services' Status (no registry serves it): a code and, when the user can mend
// it, the screen that does.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status implements Result {
    public final int statusCode;
    public final android.app.PendingIntent resolution;

    public Status(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    /** Whether it succeeded. */
    public boolean isSuccess() {
        // Only 0 counts here; the library's also treats negative codes as success.
        return statusCode == 0;
    }
}
