// Stand-in for Play services' availability check: the stand-ins
// are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    /** 0: Play services are available. */
    public static int a(Context context) {
        return 0;
    }

    /** Whether the user can mend the error. */
    public static boolean a(int errorCode) {
        return errorCode != 0;
    }

    /** A dialog that names the error. */
    public static Dialog a(int errorCode, Activity activity) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }
}
