// Stand-in for the support library's AlertDialog: a framework
// AlertDialog built from the parameters that its builder holds.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Extends the framework AlertDialog here, whereas the support library's AlertDialog extends
 * AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /** Builds a dialog. */
    public static class Builder {

        /** What the dialog shows. */
        public static class AlertParams {
            public Context mContext;
            public CharSequence mTitle;
            public CharSequence mMessage;
            public CharSequence mPositiveButtonText;
            public DialogInterface.OnClickListener mPositiveButtonListener;
        }

        public final AlertParams P = new AlertParams();

        public Builder(Context context) {
            P.mContext = context;
        }

        /** Creates the dialog. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(P.mContext);
            dialog.setTitle(P.mTitle);
            dialog.setMessage(P.mMessage);
            if (P.mPositiveButtonText != null) dialog.setButton(BUTTON_POSITIVE, P.mPositiveButtonText, P.mPositiveButtonListener);
            return dialog;
        }
    }
}
