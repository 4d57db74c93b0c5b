package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.f;

/**
 * Closes the soft-delete confirmation without sending a request.
 */
final class DeleteConfirmDismiss implements f.j {
    DeleteConfirmDismiss() {
    }

    @Override
    public final void a(f materialDialog) {
        materialDialog.dismiss();
    }
}
