// Stand-in for the support library's PagerAdapter (no registry serves these names): what a
// ViewPager asks of the pages it shows.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Fills the page container of the given position. */
    public abstract void instantiateItem(ViewGroup container, int position);

    /** Tells the adapter which page is now shown. */
    public void setPrimaryItem(int position) {
    }
}
