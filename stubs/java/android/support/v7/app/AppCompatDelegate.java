// Stand-in for the support library's AppCompatDelegate (no registry serves these names): puts the
// content and menus of an activity straight on its window.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class AppCompatDelegate {

    /**
     * The callback is ignored, and every call makes a new delegate that works straight on the
     * framework window, unlike the support library, which uses its AppCompatCallback.
     */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new WindowDelegate(activity);
    }

    /** The action bar. */
    public abstract ActionBar getSupportActionBar();

    public abstract MenuInflater getMenuInflater();

    /** Redraws the options menu. */
    public abstract void invalidateOptionsMenu();

    /**
     * These lifecycle hooks do nothing here, whereas the support library's delegate declares them
     * abstract and its implementation acts on them.
     */
    public void installViewFactory() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onPostResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    /** Shows the title. */
    public abstract void setTitle(CharSequence title);

    public abstract void setContentView(View view, ViewGroup.LayoutParams params);

    public abstract void setContentView(int layoutRes);

    public abstract void setContentView(View view);

    public abstract void addContentView(View view, ViewGroup.LayoutParams params);

    private static final class WindowDelegate extends AppCompatDelegate {
        private final Activity activity;

        WindowDelegate(Activity activity) {
            this.activity = activity;
        }

        @Override
        public ActionBar getSupportActionBar() {
            return new ActionBar(activity.getActionBar());
        }

        @Override
        public MenuInflater getMenuInflater() {
            return new MenuInflater(activity);
        }

        @Override
        public void invalidateOptionsMenu() {
            activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        }

        @Override
        public void setTitle(CharSequence title) {
            if (activity.getActionBar() != null) activity.getActionBar().setTitle(title);
        }

        @Override
        public void setContentView(View view, ViewGroup.LayoutParams params) {
            activity.getWindow().setContentView(view, params);
        }

        @Override
        public void setContentView(int layoutRes) {
            activity.getWindow().setContentView(layoutRes);
        }

        @Override
        public void setContentView(View view) {
            activity.getWindow().setContentView(view);
        }

        @Override
        public void addContentView(View view, ViewGroup.LayoutParams params) {
            activity.getWindow().addContentView(view, params);
        }
    }
}
