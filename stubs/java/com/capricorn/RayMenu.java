// Stand-in for the ray menu widget (not published): a button that shows or hides a row of items.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RayMenu extends LinearLayout {
    /** The items. */
    public final LinearLayout a;

    public RayMenu(Context context) {
        this(context, null);
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView toggle = new TextView(context);
        toggle.setText("+");
        toggle.setTextSize(28);
        toggle.setPadding(24, 8, 24, 8);
        addView(toggle);
        a = new LinearLayout(context);
        a.setVisibility(GONE);
        addView(a);
        toggle.setOnClickListener(v -> setExpanded(a.getVisibility() != VISIBLE));
    }

    /** Adds an item; a tap folds the menu, then runs the item's listener. */
    public void addItem(View item, OnClickListener listener) {
        a.addView(item);
        item.setOnClickListener(view -> {
            setExpanded(false);
            if (listener != null) listener.onClick(view);
        });
    }

    public void setExpanded(boolean expanded) {
        a.setVisibility(expanded ? VISIBLE : GONE);
    }

    public boolean isExpanded() {
        return a.getVisibility() == VISIBLE;
    }
}
