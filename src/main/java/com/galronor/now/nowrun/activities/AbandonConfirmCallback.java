/*
 * Confirm button of the leave dialog. The request and its listener are built before the dialog
 * opens; here the dialog closes, a progress message appears and the request is queued.
 */
package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.MaterialDialog;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

/**
 * Confirms leaving the event: sends the leave request built beforehand.
 */
final class AbandonConfirmCallback implements MaterialDialog.ButtonCallback {
    final EventoActivity activity;
    final GsonRequest request;

    AbandonConfirmCallback(EventoActivity activity, GsonRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
        activity.showProgressMessage(activity.getString(R.string.abandonando));
        // The progress message from the line above stays up until dismissProgress is called, as
        // AbandonCallback does on both outcomes.
        RequestManager.addRequestWithProgress(activity, request, null);
    }
}
