// Stand-in for the material dialogs library's MaterialDialog (no registry serves it as a jar): a
// framework AlertDialog built by Builder.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.View;

public class MaterialDialog extends BaseDialog {

    /** A button callback. */
    public interface ButtonCallback {
        void onClick(MaterialDialog dialog);
    }

    /** Receives the input text. */
    public interface InputCallback {
        void onInput(CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Receives the chosen item; true closes the dialog. */
    public interface f_2 {
        boolean a(MaterialDialog dialog, int which);
    }

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** Marks the item of the list as chosen. */
    public void setSelectedIndex(int selectedIndex) {
        select(selectedIndex);
    }

    /** Moves the progress one step. */
    public void incrementProgress() {
        incrementProgress(1);
    }

    /** Builds a dialog. */
    public static class Builder extends Base<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public Builder itemsCallbackSingleChoice(int selected, ListCallbackSingleChoice callback) {
            spec.selected = selected;
            spec.selection = callback::onSelection;
            return this;
        }

        /** Single choice among the items. */
        public Builder itemsCallbackSingleChoice(int selected, f_2 callback) {
            spec.selected = selected;
            spec.selection = (dialog, view, which, text) -> callback.a(dialog, which);
            return this;
        }

        /** An input field. */
        public Builder input(CharSequence hint, InputCallback callback) {
            spec.inputHint = hint;
            spec.input = (dialog, text) -> callback.onInput(text);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            spec.onPositive = callback::onClick;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            spec.onNegative = callback::onClick;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            spec.onNeutral = callback::onClick;
            return this;
        }
    }

    /** The button callbacks. */
    public abstract static class Base<B extends Base<B>> extends BuilderBase<B, MaterialDialog> {
        Base(Context context) {
            super(context);
        }

        @Override
        MaterialDialog newDialog() {
            return new MaterialDialog(spec.context);
        }

        public B onPositive(ButtonCallback callback) {
            spec.onPositive = (dialog, which) -> callback.onClick(dialog);
            return self();
        }

        public B onNegative(ButtonCallback callback) {
            spec.onNegative = (dialog, which) -> callback.onClick(dialog);
            return self();
        }

        public B onNeutral(ButtonCallback callback) {
            spec.onNeutral = (dialog, which) -> callback.onClick(dialog);
            return self();
        }
    }
}
