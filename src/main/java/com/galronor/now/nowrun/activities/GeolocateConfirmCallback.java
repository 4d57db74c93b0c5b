package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

/**
 * Confirms geolocating the user: checks the location settings, after which the fix comes to the
 * activity.
 */
final class GeolocateConfirmCallback implements f.j {
    final EventoActivity activity;

    GeolocateConfirmCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
        activity.checkLocationSettings();
    }
}
