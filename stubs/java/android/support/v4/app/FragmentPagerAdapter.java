// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment that the
// manager puts in the page's container. None of the page hooks is abstract.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final Map<Integer, android.app.Fragment> fragments = new HashMap<>();

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public void instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragments.put(position, fragment);
        // Always adds a fresh untagged fragment, while the library reuses one already added for
        // that page.
        manager.framework.beginTransaction().add(container.getId(), fragment).commit();
    }

    @Override
    public void setPrimaryItem(int position) {
        for (Map.Entry<Integer, android.app.Fragment> page : fragments.entrySet()) {
            page.getValue().setUserVisibleHint(page.getKey() == position);
            // Only the current page's menu items show.
            page.getValue().setMenuVisibility(page.getKey() == position);
        }
    }
}
