// Stand-in for the ray menu widget's item click handler (not published): folds the menu, then
// runs the item's own listener.
package com.capricorn;

import android.view.View;

public class RayMenu$2 implements View.OnClickListener {
    private final RayMenu menu;
    private final View.OnClickListener listener;

    public RayMenu$2(RayMenu menu, View.OnClickListener listener) {
        this.menu = menu;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        menu.setExpanded(false);
        if (listener != null) listener.onClick(view);
    }
}
