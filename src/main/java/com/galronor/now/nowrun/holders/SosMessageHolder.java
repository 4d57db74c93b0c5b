/*
 * Groups the views of one SOS message row, an icon, a layout, text views for person and event data
 * and a vertical type label, so they are found once and kept together.
 */
package com.galronor.now.nowrun.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.now.nowrun.utilities.TextViewVertical;

/**
 * Plain container of the views of one SOS message row; they stay null until the caller assigns them.
 */
public final class SosMessageHolder {
    public ImageView icon;
    public LinearLayout container;
    public TextView dni;
    public TextView event;
    public TextView fullName;
    public TextView phone;
    public TextView dorsal;
    public TextView date;
    public TextViewVertical type;
}
