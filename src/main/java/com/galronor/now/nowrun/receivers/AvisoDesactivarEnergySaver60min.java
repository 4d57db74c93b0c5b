/*
 * On each broadcast, holds a partial wake lock, shows the energy-saver notification only while the
 * device is in power save mode, then releases it.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

public class AvisoDesactivarEnergySaver60min extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = Utility.newPartialWakeLock(context,"60mins");
        // The timed acquire lets the lock lapse after one second even if release is never reached.
        wl.acquire(1000);

        if (Utility.isPowerSaveMode(context)) {
            NotificationHelper.showEnergySaverNotification(context);
        }

        wl.release();
    }
}
