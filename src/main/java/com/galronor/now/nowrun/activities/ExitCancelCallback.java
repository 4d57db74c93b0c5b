package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

/**
 * Stays on the event map.
 */
final class ExitCancelCallback implements f.j {
    final EventoActivity activity;

    ExitCancelCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
    }
}
