package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.f;

/**
 * Closes the full-delete warning without sending a request.
 */
final class DeleteWarningDismiss implements f.j {
    DeleteWarningDismiss() {
    }

    @Override
    public final void a(f materialDialog) {
        materialDialog.dismiss();
    }
}
