// Stand-in for the support library's AppCompatActivity: the class e under its own name.
package android.support.v7.app;

public class AppCompatActivity extends e {
}
