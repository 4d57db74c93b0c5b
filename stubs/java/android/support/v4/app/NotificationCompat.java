// Stand-in for the support library's NotificationCompat (no registry serves these names): builds
// framework notifications.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;
        /** The intent the notification opens; build() uses whatever is here then. */
        public PendingIntent mContentIntent;
        public int mPriority;

        public Builder(Context context) {
            this(context, "");
        }

        public Builder(Context context, String channelId) {
            // A null or empty channel id goes to the stub's default channel, while the library
            // passes it on unchanged.
            builder = new Notification.Builder(context, channelId == null || channelId.isEmpty() ? NotificationChannels.ensureDefault(context) : channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mContentIntent = intent;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Notification build() {
            builder.setContentIntent(mContentIntent);
            builder.setPriority(mPriority);
            return builder.build();
        }
    }
}
