// Stand-in for the material dialogs library's dialog under the name the code uses (no registry
// serves it as a jar): a framework AlertDialog built by a or a_2.
package com.afollestad.materialdialogs;

import android.content.Context;

public class f extends BaseDialog {

    /** A button callback. */
    public interface j {
        void a(f dialog);
    }

    /** Receives the input text. */
    public interface c {
        void a(CharSequence input);
    }

    public interface c_2 {
        void a(CharSequence input);
    }

    /** Receives the chosen item; true closes the dialog. */
    public interface f_2 {
        boolean a(f dialog, int which);
    }

    protected f(Context context) {
        super(context);
    }

    /** Marks the item of the list as chosen. */
    public void a(int selectedIndex) {
        select(selectedIndex);
    }

    /** Moves the progress one step. */
    public void i() {
        incrementProgress(1);
    }

    /** Builds a dialog. */
    public static class a extends Builder<a> {
        public a(Context context) {
            super(context);
        }

        /** An input field. */
        public a a(CharSequence hint, c callback) {
            spec.inputHint = hint;
            spec.input = (dialog, text) -> callback.a(text);
            return this;
        }
    }

    /** Builds a dialog. */
    public static class a_2 extends Builder<a_2> {
        public a_2(Context context) {
            super(context);
        }

        /** An input field. */
        public a_2 a(CharSequence hint, c_2 callback) {
            spec.inputHint = hint;
            spec.input = (dialog, text) -> callback.a(text);
            return this;
        }

        /** Single choice among the items. */
        public a_2 a(int selected, f_2 callback) {
            spec.selected = selected;
            spec.selection = (dialog, view, which, text) -> callback.a(dialog, which);
            return this;
        }
    }

    /** The button callbacks shared by both builders. */
    public abstract static class Builder<B extends Builder<B>> extends BuilderBase<B, f> {
        Builder(Context context) {
            super(context);
        }

        @Override
        f newDialog() {
            return new f(spec.context);
        }

        /** Positive button callback. */
        public B a(j callback) {
            spec.onPositive = (dialog, which) -> callback.a(dialog);
            return self();
        }

        /** Negative button callback. */
        public B b(j callback) {
            spec.onNegative = (dialog, which) -> callback.a(dialog);
            return self();
        }

        /** Neutral button callback. */
        public B c(j callback) {
            spec.onNeutral = (dialog, which) -> callback.a(dialog);
            return self();
        }
    }
}
