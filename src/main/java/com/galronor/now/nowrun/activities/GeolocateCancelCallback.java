package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

/**
 * Leaves the user unlocated.
 */
final class GeolocateCancelCallback implements f.j {
    final EventoActivity activity;

    GeolocateCancelCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
    }
}
