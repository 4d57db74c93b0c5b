// Stand-in for the support library's FragmentManager under the name the code uses.
package android.support.v4.app;

public class m extends FragmentManager {
    public m(android.app.FragmentManager framework) {
        super(framework);
    }

    public m(android.app.FragmentManager framework, int defaultContainerId) {
        super(framework, defaultContainerId);
    }
}
