/*
 * Searches a view tree depth-first, checking the root itself before its children in order, and
 * returns the first view of the given class, or null if there is none.
 */
package com.galronor.now.nowrun;

import android.view.View;
import android.view.ViewGroup;

/** Test helper: the first view of a kind in a view tree, such as a dialog's input field or list. */
public final class Views {
    private Views() {
    }

    public static <T extends View> T first(View root, Class<T> kind) {
        if (kind.isInstance(root)) return kind.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }
}
