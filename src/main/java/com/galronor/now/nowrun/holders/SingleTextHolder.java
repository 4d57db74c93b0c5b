/*
 * Holds one public TextView reference for callers to set and read.
 */
package com.galronor.now.nowrun.holders;

import android.widget.TextView;

public final class SingleTextHolder {
    public TextView label;
}
