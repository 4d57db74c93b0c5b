// Stand-in for the sliding menu library (not on Maven Central): a panel laid over the activity's
// content from the left or the right, with its open and close listeners.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    /** Hears the menu open. */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Hears the menu close. */
    public interface OnClosedListener {
        void onClosed();
    }

    private int mode = LEFT;
    private int behindWidth = LayoutParams.MATCH_PARENT;
    private View menu;
    private SlidingMenu.OnOpenedListener openedListener;
    private SlidingMenu.OnClosedListener closedListener;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundColor(Color.argb(90, 0, 0, 0));
        setOnClickListener(v -> toggle());
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeMenu();
    }

    /**
     * This setter and the offset, fade and shadow setters below ignore their argument, unlike the
     * library, which uses them for touch area, offset, fade and shadow.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffset(int offset) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        placeMenu();
    }

    public void setFadeDegree(float degree) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setShadowWidth(int width) {
    }

    public void setShadowDrawable(int drawableRes) {
    }

    /** The view the menu shows. */
    public void setSecondaryMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        view.setClickable(true);
        addView(view);
        placeMenu();
    }

    private void placeMenu() {
        if (menu == null) return;
        menu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.END : Gravity.START));
    }

    /** Whether a swipe may open it; opening in code works either way. */
    public void setSlidingEnabled(boolean enabled) {
        // Only stored here, since no swipe ever opens this panel, unlike the library's menu, which
        // opens on a drag.
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setOnOpenedListener(SlidingMenu.OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(SlidingMenu.OnClosedListener listener) {
        closedListener = listener;
    }

    /** Lays the menu over the activity's content or whole window. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_CONTENT ? activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the menu. */
    public void showMenu() {
        if (isMenuShowing()) return;
        // Shows the panel at once, unlike the library, which slides the menu in.
        setVisibility(VISIBLE);
        bringToFront();
        if (openedListener != null) openedListener.onOpened();
    }

    /** Opens or closes the menu. */
    public void toggle() {
        if (!isMenuShowing()) {
            showMenu();
            return;
        }
        setVisibility(GONE);
        if (closedListener != null) closedListener.onClosed();
    }

    /** Whether the menu is open. */
    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }
}
