// Stand-in for the support library's NotificationCompat under the name the code uses.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class z {

    /** Builds a notification. */
    public static class c_2 {
        private final Notification.Builder builder;
        /** The intent the notification opens. */
        public PendingIntent e;
        /** Priority. */
        public int k;
        private int flags;

        public c_2(Context context) {
            this(context, "");
        }

        public c_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId == null || channelId.isEmpty() ? NotificationChannels.ensureDefault(context) : channelId);
        }

        /** Small icon. */
        public c_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public c_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public c_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sets a notification flag (2 ongoing, 16 auto-cancel). */
        public c_2 b(int flag) {
            flags |= flag;
            return this;
        }

        public c_2 a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public c_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            builder.setContentIntent(e);
            builder.setPriority(k);
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }
    }
}
