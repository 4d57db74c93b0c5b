/*
 * On each broadcast, holds a partial wake lock, shows the GPS notification only when the user is
 * registered and GPS is off, then releases the lock.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

public class AvisoActivarGps90min extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context,"90min");

        // The timed acquire lets the lock lapse after one second even if release is never reached.
        wl.acquire(1000);
        if (Utility.isRegistered(context) && !Utility.isGpsEnabled(context)) {
            NotificationHelper.showGpsNotification(context);
        }

        wl.release();
    }
}
