// Part of the material dialogs stand-in: what a builder collected, and how it becomes a
// framework AlertDialog with its content, list, input, progress and buttons.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class Spec {
    interface Action {
        void run(MaterialDialog dialog, DialogAction which);
    }

    interface Selection {
        boolean select(MaterialDialog dialog, View view, int which, CharSequence text);
    }

    interface Input {
        void entered(MaterialDialog dialog, CharSequence text);
    }

    final Context context;
    CharSequence title, content, positive, negative, neutral, inputHint;
    View customView;
    CharSequence[] items;
    int selected = -1;
    Selection selection;
    Input input;
    Action onPositive, onNegative, onNeutral, onAny;
    boolean cancelable = true;
    boolean indeterminate;
    int progressMax = -1;
    int inputType = -1;
    int maxLength = -1;
    GravityEnum titleGravity;
    DialogInterface.OnShowListener showListener;

    Spec(Context context) {
        this.context = context;
    }

    CharSequence text(int res) {
        return context.getText(res);
    }

    MaterialDialog build(final MaterialDialog dialog) {
        if (title != null) dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(48, 24, 48, 0);
        dialog.message = new TextView(context);
        dialog.message.setText(content);
        dialog.message.setVisibility(content == null ? View.GONE : View.VISIBLE);
        // CENTER centers the message text and leaves the title where it is, whereas the library's
        // titleGravity aligns the title.
        if (titleGravity == GravityEnum.CENTER) dialog.message.setGravity(Gravity.CENTER_HORIZONTAL);
        body.addView(dialog.message);
        if (customView != null) body.addView(customView);
        if (progressMax >= 0 || indeterminate) {
            dialog.progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            dialog.progress.setIndeterminate(indeterminate);
            dialog.progress.setMax(Math.max(progressMax, 0));
            body.addView(dialog.progress);
        }
        final EditText field = input == null ? null : new EditText(context);
        if (field != null) {
            field.setHint(inputHint);
            if (inputType >= 0) field.setInputType(inputType);
            if (maxLength > 0) field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            body.addView(field);
        }
        if (items != null) {
            final ListView list = new ListView(context);
            dialog.list = list;
            list.setChoiceMode(selection == null ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(context, selection == null ? android.R.layout.simple_list_item_1
                    : android.R.layout.simple_list_item_single_choice, items));
            if (selected >= 0) list.setItemChecked(selected, true);
            list.setOnItemClickListener((parent, view, position, id) -> {
                selected = position;
                if (selection != null && positive == null && selection.select(dialog, view, position, items[position])) dialog.dismiss();
            });
            body.addView(list);
        }
        dialog.setView(body);
        if (positive != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, (d, w) -> {
            if (dialog.list != null && dialog.list.getCheckedItemPosition() >= 0) selected = dialog.list.getCheckedItemPosition();
            // With nothing chosen the callback hears -1.
            if (selection != null) selection.select(dialog, null, selected, selected >= 0 ? items[selected] : null);
            if (input != null) input.entered(dialog, field.getText());
            fire(onPositive, dialog, DialogAction.POSITIVE);
        });
        if (negative != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, (d, w) -> fire(onNegative, dialog, DialogAction.NEGATIVE));
        if (neutral != null) dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutral, (d, w) -> fire(onNeutral, dialog, DialogAction.NEUTRAL));
        if (showListener != null) dialog.setOnShowListener(showListener);
        return dialog;
    }

    private void fire(Action action, MaterialDialog dialog, DialogAction which) {
        if (action != null) action.run(dialog, which);
        if (onAny != null) onAny.run(dialog, which);
    }
}
