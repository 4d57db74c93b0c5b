package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.f;

/**
 * Closes the relocation dialog without sending any request.
 */
final class RelocateDismiss implements f.j {
    RelocateDismiss() {
    }

    @Override
    public final void a(f materialDialog) {
        materialDialog.dismiss();
    }
}
