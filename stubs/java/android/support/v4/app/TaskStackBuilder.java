// Stand-in for the support library's TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;
    public final Context sourceContext;

    private TaskStackBuilder(Context context) {
        sourceContext = context;
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(ComponentName parent) {
        builder.addParentStack(parent);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }

    /** The PendingIntent that opens the whole stack. */
    public PendingIntent getPendingIntent() {
        // Request code 0 and the flags are fixed; the library's getPendingIntent takes both from
        // the caller.
        return builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
