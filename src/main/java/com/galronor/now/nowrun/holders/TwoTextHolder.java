/*
 * Holds two public TextView references, title and subtitle, with no behavior.
 */
package com.galronor.now.nowrun.holders;

import android.widget.TextView;

public final class TwoTextHolder {
    public TextView title;
    public TextView subtitle;
}
