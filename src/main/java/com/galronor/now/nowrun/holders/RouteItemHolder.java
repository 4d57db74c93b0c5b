/*
 * A plain set of public view references, a name, container, distance, time and duration, with no
 * behavior.
 */
package com.galronor.now.nowrun.holders;

import android.view.View;
import android.widget.TextView;

public final class RouteItemHolder {
    public TextView name;
    public View container;
    public TextView distance;
    public TextView time;
    public TextView duration;
}
