// Stand-in for the support library's AppCompatActivity under the name the code uses.
package android.support.v7.app;

public class e extends AppCompatActivity {
    public e() {
    }

    /** The action bar. */
    public a_2 d() {
        return new a_2(getActionBar());
    }
}
