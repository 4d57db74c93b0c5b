// Stand-in for the support library's AppCompatActivity (no registry serves these names): a
// framework Activity whose toolbar is its action bar.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    /** This activity. */
    public Context context = this;
    private AppCompatDelegate delegate;

    public AppCompatActivity() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        // Each call wraps the framework fragment manager anew, unlike the support library, which
        // returns the activity's own support fragment manager.
        return new FragmentManager(getFragmentManager());
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }
}
