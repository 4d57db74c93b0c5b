/*
 * Cancel button of the exit dialog: it dismisses only the dialog, so the event map stays open with
 * its state intact.
 */
package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Stays on the event map.
 */
final class ExitCancelCallback implements MaterialDialog.ButtonCallback {
    final EventoActivity activity;

    ExitCancelCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
