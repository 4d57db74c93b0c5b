package com.galronor.now.nowrun.utilities;

import android.telephony.SmsManager;

import com.afollestad.materialdialogs.f;

public final class SmsInviteSender implements f.c_2 {

    @Override
    public final void a(CharSequence number) {
        // The entered text is used as the destination number and the body is fixed. Because the
        // sent and delivery intents are null, the outcome is never reported back.
        SmsManager.getDefault().sendTextMessage(number.toString(), null, "Now Run quiere transmitirte su \u00e1nimo durante esta prueba!", null, null);
    }
}
