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
    public final LinearLayout itemLayout;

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
        itemLayout = new LinearLayout(context);
        itemLayout.setVisibility(GONE);
        addView(itemLayout);
        toggle.setOnClickListener(v -> setExpanded(itemLayout.getVisibility() != VISIBLE));
    }

    /** Adds an item; a tap folds the menu, then runs the item's listener. */
    public void addItem(View item, OnClickListener listener) {
        itemLayout.addView(item);
        item.setOnClickListener(view -> {
            setExpanded(false);
            if (listener != null) listener.onClick(view);
        });
    }

    public void setExpanded(boolean expanded) {
        // Shows or hides the items at once with no animation, whereas the widget animates them out
        // and back.
        itemLayout.setVisibility(expanded ? VISIBLE : GONE);
    }

    public boolean isExpanded() {
        return itemLayout.getVisibility() == VISIBLE;
    }
}
