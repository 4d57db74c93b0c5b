// Stand-in for the support library's FragmentActivity (no registry serves these names): a
// framework Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * Lacks the library's getSupportFragmentManager().
 */
public class FragmentActivity extends Activity {
    public FragmentActivity() {
    }
}
