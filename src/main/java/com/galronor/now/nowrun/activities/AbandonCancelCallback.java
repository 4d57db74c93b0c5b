package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

/**
 * Keeps the user in the event.
 */
final class AbandonCancelCallback implements f.j {
    final EventoActivity activity;

    AbandonCancelCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
    }
}
