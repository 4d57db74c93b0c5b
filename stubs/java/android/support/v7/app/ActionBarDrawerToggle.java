// Stand-in for the support library's ActionBarDrawerToggle: the
// toolbar's navigation icon opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    /** Sets the toolbar's navigation icon. */
    public static class ToolbarDelegate {
        private final Toolbar toolbar;

        ToolbarDelegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** Whether the navigation icon can show. */
        public boolean isNavigationVisible() {
            return true;
        }

        public void setActionBarUpIndicator(Drawable icon, int contentDescriptionRes) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(contentDescriptionRes);
        }
    }

    public final ToolbarDelegate a;
    public final DrawerLayout b;
    public final DrawerArrowDrawable c = new DrawerArrowDrawable();
    /** Whether the drawer indicator shows. */
    public boolean d = true;
    /** Descriptions of the open and close states. */
    public int e;
    public int f;
    public boolean h;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar) {
        a = new ToolbarDelegate(toolbar);
        b = drawer;
        toolbar.setNavigationOnClickListener(v -> {
            if (b.b()) b.closeDrawers();
            else b.openDrawer();
        });
    }

    /** Moves the indicator: 0 closed, 1 open. */
    public void setPosition(float position) {
        c.setProgress(position);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0);
    }
}
