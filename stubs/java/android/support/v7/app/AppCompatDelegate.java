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

    public static AppCompatDelegate a(Activity activity, Object callback) {
        return new WindowDelegate(activity);
    }

    /** The action bar. */
    public abstract ActionBar a();

    public abstract MenuInflater b();

    /** Redraws the options menu. */
    public abstract void g();

    public void j() {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void c() {
    }

    public void f() {
    }

    public void e() {
    }

    public void h() {
    }

    public void a(Configuration configuration) {
    }

    /** Shows the title. */
    public abstract void a(CharSequence title);

    public abstract void a(View view, ViewGroup.LayoutParams params);

    public abstract void b(int layoutRes);

    public abstract void a(View view);

    public abstract void b(View view, ViewGroup.LayoutParams params);

    private static final class WindowDelegate extends AppCompatDelegate {
        private final Activity activity;

        WindowDelegate(Activity activity) {
            this.activity = activity;
        }

        @Override
        public ActionBar a() {
            return new ActionBar(activity.getActionBar());
        }

        @Override
        public MenuInflater b() {
            return new MenuInflater(activity);
        }

        @Override
        public void g() {
            activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        }

        @Override
        public void a(CharSequence title) {
            if (activity.getActionBar() != null) activity.getActionBar().setTitle(title);
        }

        @Override
        public void a(View view, ViewGroup.LayoutParams params) {
            activity.getWindow().setContentView(view, params);
        }

        @Override
        public void b(int layoutRes) {
            activity.getWindow().setContentView(layoutRes);
        }

        @Override
        public void a(View view) {
            activity.getWindow().setContentView(view);
        }

        @Override
        public void b(View view, ViewGroup.LayoutParams params) {
            activity.getWindow().addContentView(view, params);
        }
    }
}
