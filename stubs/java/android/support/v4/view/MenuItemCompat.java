// Stand-in for the support library's MenuItemCompat (no registry serves these names).
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
