/*
 * A plain set of public widget references with no behavior: an icon, title, progress bar, photo,
 * container, summary, date, switch, thumbnail and badge that callers fill and read directly.
 */
package com.galronor.now.nowrun.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

public final class ActivityItemHolder {
    public ImageView icon;
    public TextView title;
    public ProgressBar progress;
    public ImageView photo;
    public LinearLayout container;
    public TextView summary;
    public TextView date;
    public Switch toggle;
    public ImageView thumbnail;
    public ImageView badge;
}
