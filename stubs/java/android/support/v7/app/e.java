// Stand-in for the support library's AppCompatActivity (no registry serves these names), under the
// name the code uses: a framework Activity whose toolbar is its action bar. AppCompatActivity is
// the same class under its own name.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

public class e extends FragmentActivity {
    /** This activity. */
    public Context context = this;
    private AppCompatDelegate delegate;

    public e() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Sets the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return e().a();
    }

    /** The action bar. */
    public ActionBar d() {
        return new ActionBar(getActionBar());
    }

    public m getSupportFragmentManager() {
        return new m(getFragmentManager());
    }

    public m b_() {
        return getSupportFragmentManager();
    }

    /** The delegate. */
    public AppCompatDelegate e() {
        if (delegate == null) delegate = AppCompatDelegate.a(this, null);
        return delegate;
    }
}
