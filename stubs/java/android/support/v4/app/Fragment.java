// Stand-in for the support library's Fragment (no registry serves these names): a framework
// android.app.Fragment that keeps its root view, arguments and context in fields.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Fragment extends android.app.Fragment {
    public View rootView;
    public Bundle arguments;
    /** The context the fragment is attached to. */
    public Context context;

    public Fragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        onViewCreated(savedInstanceState);
    }

    /** Called once the root view is set. */
    public void onViewCreated(Bundle savedInstanceState) {
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        this.arguments = arguments;
    }

    /** The child fragments' manager; what it adds without a container goes into this fragment's map frame. */
    public FragmentManager k() {
        // Not a library method; each call wraps a new manager, needs an attached activity, and
        // gets 0 when no id named map exists.
        return new FragmentManager(getChildFragmentManager(), getResources().getIdentifier("map", "id", getActivity().getPackageName()));
    }
}
