// Stand-in for the support library's DialogFragment: shows the
// dialog that onCreateDialog() builds.
package android.support.v4.app;

import android.app.Dialog;

public class DialogFragment extends Fragment {
    /** Builds the dialog. */
    public Dialog onCreateDialog() {
        return new Dialog(getActivity());
    }

    /** Shows the fragment's dialog. */
    public void show(FragmentManager manager, String tag) {
        // Commits at once; the library's show() commits asynchronously.
        manager.framework.beginTransaction().add(this, tag).commitNow();
        onCreateDialog().show();
    }
}
