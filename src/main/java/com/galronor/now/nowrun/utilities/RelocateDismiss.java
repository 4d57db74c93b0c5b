/*
 * Button callback that closes the relocate form without reading its fields or sending anything.
 */
package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.MaterialDialog;

final class RelocateDismiss implements MaterialDialog.ButtonCallback {
    RelocateDismiss() {
    }

    @Override
    public final void onClick(MaterialDialog materialDialog) {
        materialDialog.dismiss();
    }
}
