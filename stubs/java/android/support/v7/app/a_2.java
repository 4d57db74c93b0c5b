// Stand-in for the support library's ActionBar under the name the code uses.
package android.support.v7.app;

public class a_2 extends ActionBar {
    public a_2(android.app.ActionBar bar) {
        super(bar);
    }
}
