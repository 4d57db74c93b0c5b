// Stand-in for the support library's FragmentPagerAdapter: each
// page is a fragment that the manager puts in the page's container. The page hooks under both
// names hand on to each other; none is abstract.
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

    public Fragment a(int position) {
        return null;
    }

    public int b() {
        return 0;
    }

    public CharSequence b(int position) {
        return null;
    }

    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return b(position);
    }

    @Override
    public void instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragments.put(position, fragment);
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
