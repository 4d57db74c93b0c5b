// Stand-in for the material dialogs library's MaterialDialog (no registry serves it as a jar): a
// framework AlertDialog built by Builder or a_2.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.View;

public class MaterialDialog extends BaseDialog {

    /** A button callback. */
    public interface j {
        void a(MaterialDialog dialog);
    }

    /** Receives the input text. */
    public interface c {
        void a(CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** Replaces the content text. */
    public void a(CharSequence content) {
        setContent(content);
    }

    /** Builds a dialog. */
    public static class Builder extends Base<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public Builder a(int selected, ListCallbackSingleChoice callback) {
            spec.selected = selected;
            spec.selection = callback::onSelection;
            return this;
        }

        public Builder a(CharSequence hint, c callback) {
            spec.inputHint = hint;
            spec.input = (dialog, text) -> callback.a(text);
            return this;
        }

        public Builder a(SingleButtonCallback callback) {
            spec.onPositive = callback::onClick;
            return this;
        }

        public Builder b(SingleButtonCallback callback) {
            spec.onNegative = callback::onClick;
            return this;
        }

        public Builder c(SingleButtonCallback callback) {
            spec.onNeutral = callback::onClick;
            return this;
        }
    }

    /** Builds a dialog. */
    public static class a_2 extends Base<a_2> {
        public a_2(Context context) {
            super(context);
        }
    }

    /** The button callbacks shared by both builders. */
    public abstract static class Base<B extends Base<B>> extends BuilderBase<B, MaterialDialog> {
        Base(Context context) {
            super(context);
        }

        @Override
        MaterialDialog newDialog() {
            return new MaterialDialog(spec.context);
        }

        public B a(j callback) {
            spec.onPositive = (dialog, which) -> callback.a(dialog);
            return self();
        }

        public B b(j callback) {
            spec.onNegative = (dialog, which) -> callback.a(dialog);
            return self();
        }

        public B c(j callback) {
            spec.onNeutral = (dialog, which) -> callback.a(dialog);
            return self();
        }
    }
}
