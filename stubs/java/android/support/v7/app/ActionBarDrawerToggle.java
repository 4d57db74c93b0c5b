// Stand-in for the support library's ActionBarDrawerToggle: the
// toolbar's navigation icon opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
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

    public final ToolbarDelegate activityImpl;
    public final DrawerLayout drawerLayout;
    public final DrawerArrowDrawable slider = new DrawerArrowDrawable();
    /** Whether the drawer indicator shows. */
    public boolean drawerIndicatorEnabled = true;
    /** Descriptions of the open and close states. */
    public int openDrawerContentDescRes;
    public int closeDrawerContentDescRes;
    public boolean warnedForDisplayHomeAsUp;

    /**
     * Content descriptions stay 0 because this constructor takes no open and close strings, unlike
     * the library's.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar) {
        activityImpl = new ToolbarDelegate(toolbar);
        drawerLayout = drawer;
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawers();
            else drawerLayout.openDrawer();
        });
    }

    /** Moves the indicator: 0 closed, 1 open. */
    public void setPosition(float position) {
        // The slider is never set on the toolbar, so its progress changes nothing visible here.
        slider.setProgress(position);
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
