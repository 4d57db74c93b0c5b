/*
 * Sends a fixed invitation text by SMS to the phone number typed into a dialog's input field.
 */
package com.galronor.now.nowrun.utilities;

import android.telephony.SmsManager;

import com.afollestad.materialdialogs.MaterialDialog;

public final class SmsInviteSender implements MaterialDialog.InputCallback {

    @Override
    public final void onInput(CharSequence number) {
        // Null sent and delivery intents mean no send or delivery status comes back.
        SmsManager.getDefault().sendTextMessage(number.toString(), null, "Now Run quiere transmitirte su \u00e1nimo durante esta prueba!", null, null);
    }
}
