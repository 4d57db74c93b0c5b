// Stand-in for Play services' availability check: the stand-ins
// are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    /** 0: Play services are available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** Whether the user can mend the error. */
    public static boolean isUserRecoverableError(int errorCode) {
        // True for every non-zero code here; the library accepts only a few codes.
        return errorCode != 0;
    }

    /** A dialog that names the error. */
    public static Dialog getErrorDialog(int errorCode, Activity activity) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }
}
