// Stand-in for the support library's ViewPager (no registry serves these names): one container
// per page of its adapter, of which only the current one shows.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    /** Moves between pages. */
    private Scroller mScroller;
    private PagerAdapter adapter;
    private int current;
    private final List<View> pages = new ArrayList<>();
    private final List<Runnable> pageListeners = new ArrayList<>();

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        pages.clear();
        current = 0;
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            // Every page is built at once, while the library builds only those near the current
            // one.
            page.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            adapter.instantiateItem(page, i);
        }
        adapter.setPrimaryItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        if (item < 0 || item >= pages.size() || item == current) return;
        mScroller.forceFinished(true);
        pages.get(current).setVisibility(GONE);
        pages.get(item).setVisibility(VISIBLE);
        current = item;
        adapter.setPrimaryItem(item);
        for (Runnable listener : pageListeners) listener.run();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Runs the listener after each page change. */
    public void addPageListener(Runnable listener) {
        pageListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touch passes straight to FrameLayout, so swiping never changes pages, unlike the
        // library's ViewPager.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
