// Part of the material dialogs stand-in: the builder members that MaterialDialog.Builder inherits.
package com.afollestad.materialdialogs;

import android.content.DialogInterface;
import android.view.View;

public abstract class BuilderBase<B extends BuilderBase<B, D>, D extends BaseDialog> {
    final Spec<D> spec;

    BuilderBase(android.content.Context context) {
        spec = new Spec<>(context);
    }

    @SuppressWarnings("unchecked")
    final B self() {
        return (B) this;
    }

    abstract D newDialog();

    /** Kept for the callers' chains; the stand-in has a single theme. */
    public B theme() {
        return self();
    }

    /** Whether back and outside taps close the dialog. */
    public B cancelable(boolean cancelable) {
        spec.cancelable = cancelable;
        return self();
    }

    /** Title. */
    public B title(int titleRes) {
        return title(spec.text(titleRes));
    }

    public B title(CharSequence title) {
        spec.title = title;
        return self();
    }

    /** A view of the caller's under the content. */
    public B customView(View view, boolean wrapInScrollView) {
        spec.customView = view;
        return self();
    }

    /** A list of items. */
    public B items(CharSequence... items) {
        spec.items = items;
        return self();
    }

    public B items(int itemsArrayRes) {
        return items(spec.context.getResources().getTextArray(itemsArrayRes));
    }

    public B titleGravity(GravityEnum gravity) {
        spec.titleGravity = gravity;
        return self();
    }

    public B showListener(DialogInterface.OnShowListener listener) {
        spec.showListener = listener;
        return self();
    }

    /** Content text. */
    public B content(int contentRes) {
        return content(spec.text(contentRes));
    }

    public B content(CharSequence content) {
        spec.content = content;
        return self();
    }

    /** Positive button text. */
    public B positiveText(CharSequence text) {
        spec.positive = text;
        return self();
    }

    public B positiveText(int textRes) {
        return positiveText(spec.text(textRes));
    }

    /** Neutral button text. */
    public B neutralText(CharSequence text) {
        spec.neutral = text;
        return self();
    }

    public B neutralText(int textRes) {
        return neutralText(spec.text(textRes));
    }

    /** Negative button text. */
    public B negativeText(CharSequence text) {
        spec.negative = text;
        return self();
    }

    public B negativeText(int textRes) {
        return negativeText(spec.text(textRes));
    }

    /** A progress bar up to max. */
    public B progress(boolean indeterminate, int max) {
        spec.indeterminate = indeterminate;
        spec.progressMax = max;
        return self();
    }

    public B progress(int max) {
        return progress(false, max);
    }

    /** Input type of the input field. */
    public B inputType(int inputType) {
        spec.inputType = inputType;
        return self();
    }

    /** Longest input. */
    public B inputMaxLength(int maxLength) {
        spec.maxLength = maxLength;
        return self();
    }

    /** Builds the dialog. */
    public D build() {
        return spec.build(newDialog());
    }

    /** Builds and shows the dialog. */
    public D show() {
        D dialog = build();
        dialog.show();
        return dialog;
    }
}
