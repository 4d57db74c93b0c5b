// Stand-in for the support library's AlertDialog: a framework
// AlertDialog built from the parameters that the builder a_2 holds.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /** Builds a dialog. */
    public static class Builder {

        /** What the dialog shows. */
        public static class Params {
            public Context a;
            /** Title. */
            public CharSequence f;
            /** Message. */
            public CharSequence h;
            /** Positive button text and listener. */
            public CharSequence i;
            public DialogInterface.OnClickListener k;
        }

        public final Params a = new Params();

        public Builder(Context context) {
            a.a = context;
        }

        /** Creates the dialog. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(a.a);
            dialog.setTitle(a.f);
            dialog.setMessage(a.h);
            if (a.i != null) dialog.setButton(BUTTON_POSITIVE, a.i, a.k);
            return dialog;
        }
    }
}
