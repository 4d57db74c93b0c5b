// Stand-in for the material dialogs library's dialog under the name the code uses (no registry
// serves it as a jar): a framework AlertDialog built from the builder a_2.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class f extends AlertDialog {

    /** A button callback. */
    public interface j {
        void a(f dialog);
    }

    protected f(Context context) {
        super(context);
    }

    /** Builds a dialog step by step. */
    public static class a_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private j onPositive;
        private boolean cancelable = true;

        public a_2(Context context) {
            this.context = context;
        }

        /** Title. */
        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Title from a string resource. */
        public a_2 a(int titleRes) {
            return a(context.getText(titleRes));
        }

        /** Whether back and outside taps close it. */
        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** What the positive button does. */
        public a_2 a(j callback) {
            this.onPositive = callback;
            return this;
        }

        /** Text of the dialog. */
        public a_2 b(CharSequence content) {
            this.content = content;
            return this;
        }

        public a_2 b(int contentRes) {
            return b(context.getText(contentRes));
        }

        /** Label of the positive button. */
        public a_2 d(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        /** Builds the dialog. */
        public f c() {
            final f dialog = new f(context);
            if (title != null) dialog.setTitle(title);
            if (content != null) dialog.setMessage(content);
            dialog.setCancelable(cancelable);
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (onPositive != null) onPositive.a(dialog);
                });
            }
            return dialog;
        }

        /** Builds and shows the dialog. */
        public f d() {
            f dialog = c();
            dialog.show();
            return dialog;
        }
    }
}
