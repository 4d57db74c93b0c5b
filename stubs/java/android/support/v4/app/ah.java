// Stand-in for the support library's TaskStackBuilder under the name the code uses.
package android.support.v4.app;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ah {
    private final TaskStackBuilder builder;
    public final Context b;

    private ah(Context context) {
        b = context;
        builder = TaskStackBuilder.create(context);
    }

    public static ah a(Context context) {
        return new ah(context);
    }

    public ah a(ComponentName parent) {
        builder.addParentStack(parent);
        return this;
    }

    public ah a(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }

    /** The PendingIntent that opens the whole stack. */
    public PendingIntent a() {
        return builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
