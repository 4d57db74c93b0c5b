/*
 * Cancel button of the leave dialog: it only dismisses the dialog, so no request is sent and the
 * event stays joined.
 */
package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps the user in the event.
 */
final class AbandonCancelCallback implements MaterialDialog.ButtonCallback {
    final EventoActivity activity;

    AbandonCancelCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
