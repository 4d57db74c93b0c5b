/*
 * Checks and requests the camera runtime permission. The request goes through ActivityCompat with
 * request code 1, so the activity's permission-result callback receives the answer under that
 * code. The check reports granted on devices below API 23, where permissions are granted at
 * install time.
 */
package com.galronor.now.nowrun.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class CameraPermissions {
    public static final void requestCameraPermission(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$receiver");
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA});
    }

    private static void requestPermissions(Activity activity, String[] permissions) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(permissions, "permission");
        // Request code 1 is the value the activity must match in onRequestPermissionsResult to
        // recognise this request.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    public static final boolean hasCameraPermission(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$receiver");
        return isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(permission, "permission");
        // Below API 23 this is true even when checkSelfPermission says otherwise, because runtime
        // permissions don't exist there.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < 23;
    }
}
