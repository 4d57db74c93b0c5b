// Stand-in for the material dialogs library's MaterialDialog (no registry serves it as a jar): a
// framework AlertDialog built by Builder.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Extends the framework AlertDialog here, whereas the library's MaterialDialog extends its own
 * dialog base over the plain Dialog.
 */
public class MaterialDialog extends AlertDialog {
    TextView message;
    ProgressBar progress;
    ListView list;

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** Replaces the content text. */
    public void setContent(CharSequence content) {
        message.setText(content);
        message.setVisibility(View.VISIBLE);
    }

    /** The text the dialog shows. */
    public CharSequence getContentText() {
        return message == null ? null : message.getText();
    }

    public int getCurrentProgress() {
        return progress == null ? 0 : progress.getProgress();
    }

    /** Marks the item of the list as chosen. */
    void select(int index) {
        if (list == null) return;
        list.setItemChecked(index, true);
        list.setSelection(index);
    }

    void incrementProgress(int by) {
        if (progress != null) progress.incrementProgressBy(by);
    }


    /** A button callback. */
    public interface ButtonCallback {
        void onClick(MaterialDialog dialog);
    }

    /** Receives the input text. */
    public interface InputCallback {
        /**
         * Gets only the text here, whereas the library's InputCallback also receives the dialog.
         */
        void onInput(CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Receives the chosen item; true closes the dialog. */
    public interface SingleChoiceCallback {
        boolean onSelection(MaterialDialog dialog, int which);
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
    public static class Builder {
        final Spec spec;

        public Builder(Context context) {
            spec = new Spec(context);
        }

        /** Kept for the callers' chains; the stand-in has a single theme. */
        public Builder theme() {
            return this;
        }

        /** Whether back and outside taps close the dialog. */
        public Builder cancelable(boolean cancelable) {
            spec.cancelable = cancelable;
            return this;
        }

        /** Title. */
        public Builder title(int titleRes) {
            return title(spec.text(titleRes));
        }

        public Builder title(CharSequence title) {
            spec.title = title;
            return this;
        }

        /** A view of the caller's under the content. */
        public Builder customView(View view, boolean wrapInScrollView) {
            spec.customView = view;
            return this;
        }

        /** A list of items. */
        public Builder items(CharSequence... items) {
            spec.items = items;
            return this;
        }

        public Builder items(int itemsArrayRes) {
            return items(spec.context.getResources().getTextArray(itemsArrayRes));
        }

        public Builder titleGravity(GravityEnum gravity) {
            spec.titleGravity = gravity;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            spec.showListener = listener;
            return this;
        }

        /** Content text. */
        public Builder content(int contentRes) {
            return content(spec.text(contentRes));
        }

        public Builder content(CharSequence content) {
            spec.content = content;
            return this;
        }

        /** Positive button text. */
        public Builder positiveText(CharSequence text) {
            spec.positive = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(spec.text(textRes));
        }

        /** Neutral button text. */
        public Builder neutralText(CharSequence text) {
            spec.neutral = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(spec.text(textRes));
        }

        /** Negative button text. */
        public Builder negativeText(CharSequence text) {
            spec.negative = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(spec.text(textRes));
        }

        /** A progress bar up to max. */
        public Builder progress(boolean indeterminate, int max) {
            spec.indeterminate = indeterminate;
            spec.progressMax = max;
            return this;
        }

        public Builder progress(int max) {
            return progress(false, max);
        }

        /** Input type of the input field. */
        public Builder inputType(int inputType) {
            spec.inputType = inputType;
            return this;
        }

        /** Longest input. */
        public Builder inputMaxLength(int maxLength) {
            spec.maxLength = maxLength;
            return this;
        }

        /** Builds the dialog. */
        public MaterialDialog build() {
            return spec.build(new MaterialDialog(spec.context));
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public Builder onPositive(ButtonCallback callback) {
            spec.onPositive = (dialog, which) -> callback.onClick(dialog);
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            spec.onNegative = (dialog, which) -> callback.onClick(dialog);
            return this;
        }

        public Builder onNeutral(ButtonCallback callback) {
            spec.onNeutral = (dialog, which) -> callback.onClick(dialog);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selected, ListCallbackSingleChoice callback) {
            spec.selected = selected;
            spec.selection = callback::onSelection;
            return this;
        }

        /** Single choice among the items. */
        public Builder itemsCallbackSingleChoice(int selected, SingleChoiceCallback callback) {
            spec.selected = selected;
            spec.selection = (dialog, view, which, text) -> callback.onSelection(dialog, which);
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
}
