/*
 * Confirm button of the geolocate dialog. It dismisses the dialog and hands over to
 * activity.checkLocationSettings, which drives everything that follows.
 */
package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirms geolocating the user: checks the location settings, after which the fix comes to the
 * activity.
 */
final class GeolocateConfirmCallback implements MaterialDialog.ButtonCallback {
    final EventoActivity activity;

    GeolocateConfirmCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
        activity.checkLocationSettings();
    }
}
