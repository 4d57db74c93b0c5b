/*
 * Button callback that closes its dialog; the soft-delete confirmation uses it for Cancel, so no
 * request is sent.
 */
package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.MaterialDialog;

final class DeleteConfirmDismiss implements MaterialDialog.ButtonCallback {
    DeleteConfirmDismiss() {
    }

    @Override
    public final void onClick(MaterialDialog materialDialog) {
        materialDialog.dismiss();
    }
}
