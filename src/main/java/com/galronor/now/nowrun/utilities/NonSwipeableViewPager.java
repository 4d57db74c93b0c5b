/*
 * View pager whose pages change only from code, because both touch hooks return false, so swipes
 * are never intercepted or handled. Each constructor uses reflection to replace ViewPager's
 * private mScroller with a FixedSpeedScroller. As a result, page changes animate with a
 * decelerating curve at one fixed length.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
        initScroller();
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return false;
    }

    public final class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration, which ViewPager derives from distance and velocity, is
            // discarded, so every scroll takes 350 ms.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }

    private void initScroller() {
        try {
            // Depends on the private field name. If the lookup or the set fails, the exception is
            // only printed and the pager keeps its default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new FixedSpeedScroller(this.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
