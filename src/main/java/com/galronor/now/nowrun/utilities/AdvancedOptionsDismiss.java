package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.f;

/**
 * Dismisses the dialog and does nothing else.
 */
public final class AdvancedOptionsDismiss implements f.j {

    @Override
    public final void a(f materialDialog) {
        materialDialog.dismiss();
    }
}
