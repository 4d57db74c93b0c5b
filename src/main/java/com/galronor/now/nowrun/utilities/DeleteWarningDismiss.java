/*
 * Button callback that closes its dialog; the full-delete warning uses it for Cancel, so no
 * request is sent.
 */
package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.MaterialDialog;

final class DeleteWarningDismiss implements MaterialDialog.ButtonCallback {
    DeleteWarningDismiss() {
    }

    @Override
    public final void onClick(MaterialDialog materialDialog) {
        materialDialog.dismiss();
    }
}
