// Part of the material dialogs stand-in: the framework AlertDialog that MaterialDialog extends.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BaseDialog extends AlertDialog {
    TextView message;
    ProgressBar progress;
    ListView list;
    Runnable onSelect;

    protected BaseDialog(Context context) {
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
}
