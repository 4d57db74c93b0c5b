// Part of the material dialogs stand-in: the builder members shared by the library's builders,
// under the names the code uses (0.9 readings: a title, b content, c/d/e/f button texts).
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
    public B b() {
        return self();
    }

    /** Whether back and outside taps close the dialog. */
    public B a(boolean cancelable) {
        spec.cancelable = cancelable;
        return self();
    }

    /** Title. */
    public B a(int titleRes) {
        return a(spec.text(titleRes));
    }

    public B a(CharSequence title) {
        spec.title = title;
        return self();
    }

    /** A view of the caller's under the content. */
    public B a(View view, boolean wrapInScrollView) {
        spec.customView = view;
        return self();
    }

    /** A list of items. */
    public B a(CharSequence... items) {
        spec.items = items;
        return self();
    }

    public B c(int itemsArrayRes) {
        return a(spec.context.getResources().getTextArray(itemsArrayRes));
    }

    public B a(GravityEnum gravity) {
        spec.titleGravity = gravity;
        return self();
    }

    public B a(DialogInterface.OnShowListener listener) {
        spec.showListener = listener;
        return self();
    }

    /** Content text. */
    public B b(int contentRes) {
        return b(spec.text(contentRes));
    }

    public B b(CharSequence content) {
        spec.content = content;
        return self();
    }

    /** Positive button text. */
    public B c(CharSequence text) {
        spec.positive = text;
        return self();
    }

    public B d(int textRes) {
        return c(spec.text(textRes));
    }

    /** Neutral button text. */
    public B d(CharSequence text) {
        spec.neutral = text;
        return self();
    }

    public B e(int textRes) {
        return d(spec.text(textRes));
    }

    /** Negative button text. */
    public B e(CharSequence text) {
        spec.negative = text;
        return self();
    }

    public B f(int textRes) {
        return e(spec.text(textRes));
    }

    /** A progress bar up to max. */
    public B progress(boolean indeterminate, int max) {
        spec.indeterminate = indeterminate;
        spec.progressMax = max;
        return self();
    }

    public B g(int max) {
        return progress(false, max);
    }

    /** Input type of the input field. */
    public B h(int inputType) {
        spec.inputType = inputType;
        return self();
    }

    /** Longest input. */
    public B i(int maxLength) {
        spec.maxLength = maxLength;
        return self();
    }

    /** Builds the dialog. */
    public D c() {
        return spec.build(newDialog());
    }

    /** Builds and shows the dialog. */
    public D d() {
        D dialog = c();
        dialog.show();
        return dialog;
    }
}
