package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

/**
 * Confirms leaving the event map: closes the dialog and the screen.
 */
final class ExitConfirmCallback implements f.j {
    final EventoActivity activity;

    ExitConfirmCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
