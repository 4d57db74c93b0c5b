/*
 * Confirm button of the exit dialog. It dismisses the dialog first and then finishes the event
 * activity, which closes the map screen.
 */
package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirms leaving the event map: closes the dialog and the screen.
 */
final class ExitConfirmCallback implements MaterialDialog.ButtonCallback {
    final EventoActivity activity;

    ExitConfirmCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
