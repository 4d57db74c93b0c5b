// Stand-in for the support library's FragmentManager (no registry serves these names): hands on
// to a framework android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    public final android.app.FragmentManager framework;
    /** Where a transaction puts a fragment whose container is not given. */
    private final int defaultContainerId;

    public FragmentManager(android.app.FragmentManager framework) {
        // android.R.id.content is this stub's own default container; the library has none.
        this(framework, android.R.id.content);
    }

    public FragmentManager(android.app.FragmentManager framework, int defaultContainerId) {
        this.framework = framework;
        this.defaultContainerId = defaultContainerId;
    }

    /** Begins a transaction. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction(), defaultContainerId);
    }
}
