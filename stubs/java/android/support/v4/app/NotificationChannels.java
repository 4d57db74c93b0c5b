// Part of the support-library stand-ins: the channel that notifications built without one go to.
package android.support.v4.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

final class NotificationChannels {
    static final String DEFAULT = "nowrun";

    static String ensureDefault(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(DEFAULT) == null) {
            // The library creates no default channel; here one is made once.
            manager.createNotificationChannel(new NotificationChannel(DEFAULT, "Now Run", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return DEFAULT;
    }
}
