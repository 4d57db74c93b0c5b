/*
 * Button callback that only dismisses the dialog it is attached to, changing nothing else.
 */
package com.galronor.now.nowrun.utilities;

import com.afollestad.materialdialogs.MaterialDialog;

public final class AdvancedOptionsDismiss implements MaterialDialog.ButtonCallback {

    @Override
    public final void onClick(MaterialDialog materialDialog) {
        materialDialog.dismiss();
    }
}
