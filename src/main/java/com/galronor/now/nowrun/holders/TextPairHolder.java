/*
 * Holds two public TextView references, primary and secondary, with no behavior.
 */
package com.galronor.now.nowrun.holders;

import android.widget.TextView;

public final class TextPairHolder {
    public TextView primary;
    public TextView secondary;
}
