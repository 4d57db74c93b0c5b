// Stand-in for the design library's TabLayout (no registry serves these names): a row of tabs,
// one per page of a ViewPager, each switching to its page.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    /** One tab. */
    public static class Tab {
        final TextView view;

        Tab(TextView view) {
            this.view = view;
        }

        /** Sets the tab's icon. */
        public Tab setIcon(int drawableRes) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            return this;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager pager) {
        removeAllViews();
        tabs.clear();
        // A null pager throws here, while the design library treats it as clearing the tabs.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            view.setText(title == null ? "" : title);
            view.setGravity(Gravity.CENTER);
            view.setPadding(8, 16, 8, 16);
            view.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(new Tab(view));
        }
        // Each call adds another listener and never removes the earlier one, whereas the design
        // library drops the listener of an earlier setup.
        pager.addPageListener(() -> select(pager.getCurrentItem()));
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
            tabs.get(i).view.setTextColor(i == position ? Color.WHITE : Color.LTGRAY);
        }
    }

    /** The tab at the position. */
    public Tab getTabAt(int position) {
        return tabs.get(position);
    }
}
