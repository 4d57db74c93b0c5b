/*
 * Cancel button of the geolocate dialog: it dismisses the dialog without calling
 * checkLocationSettings, so no location request starts.
 */
package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Leaves the user unlocated.
 */
final class GeolocateCancelCallback implements MaterialDialog.ButtonCallback {
    final EventoActivity activity;

    GeolocateCancelCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
