/*
 * A plain set of public widget references, an icon, title, subtitle and progress bar, with no
 * behavior.
 */
package com.galronor.now.nowrun.holders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ImageTextHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public ProgressBar progress;
}
