/*
 * Parses incoming SMS PDUs. For each message whose body contains a fixed marker phrase, it starts
 * LocalizacionServiceSos with the sender's number in the tel extra. A 5000 ms partial wake lock
 * covers the scan. Any exception while reading or parsing the PDUs is caught and logged, so the
 * release after the try block still runs.
 */
package com.galronor.now.nowrun.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.galronor.now.nowrun.services.LocalizacionServiceSos;

/**
 * Arranca el servicio de localizacion SOS hacia el remitente
 * cuando llega un SMS con el texto de Now Run
 */
public class SmsReceiver extends BroadcastReceiver {
    final SmsManager smsManager = SmsManager.getDefault();
    
    @SuppressLint("InvalidWakeLockTag")
	@Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "xrser");
        wakeLock.acquire(5000);

        final Bundle bundle = intent.getExtras();
        try {

            if (bundle != null) {
                String tel = "";
                String msg = "";

                // "pdus" holds one byte array per message part. Each part is decoded and checked
                // on its own, and every matching part starts the service again with its sender.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

                    tel = currentMessage.getDisplayOriginatingAddress();
                    msg = currentMessage.getDisplayMessageBody();


                    if (msg.contains("Now Run quiere transmitirte su")){
                        //Enviar los datos de localizacion, para comenzar enviamos el servicio

                        Intent servicecintent = new Intent(context, LocalizacionServiceSos.class);
                        servicecintent.putExtra("tel", tel);
                        context.startService(servicecintent);


                    }

                }
            }
        } catch (Exception e) {
                    Log.e("SmsReceiver", "Exception smsReceiver" +e);
        }
        wakeLock.release();
    }
}
