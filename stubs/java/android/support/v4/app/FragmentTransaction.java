// Stand-in for the support library's fragment transaction (no registry serves these names).
package android.support.v4.app;

/**
 * Offers only a() and commit(), far less than the library's transaction.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction framework;
    private final int containerId;

    FragmentTransaction(android.app.FragmentTransaction framework, int containerId) {
        this.framework = framework;
        this.containerId = containerId;
    }

    /** Puts the fragment in the manager's container, in place of what was there. */
    public FragmentTransaction a(android.app.Fragment fragment) {
        framework.replace(containerId, fragment);
        return this;
    }

    /** Commits the transaction. */
    public int commit() {
        return framework.commit();
    }
}
