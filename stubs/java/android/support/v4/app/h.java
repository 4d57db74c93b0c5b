// Stand-in for the support library's Fragment under the name the code uses: the framework's
// callbacks call the hooks under the names that the app's fragments override; each hook does
// nothing by default.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {
    /** The fragment's root view (two names for one view). */
    public View R;
    public View rootView;
    /** The arguments. */
    public Bundle p;
    /** The context the fragment is attached to. */
    public Context context;

    public h() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        a(context);
    }

    public void a(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p = getArguments();
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = a(inflater, container, savedInstanceState);
        if (view != null) R = rootView = view;
        return view;
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        R = rootView = view;
        a(view, savedInstanceState);
        onViewCreated(savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    /** Called once the root view is set. */
    public void onViewCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item) || super.onOptionsItemSelected(item);
    }

    public boolean a(MenuItem item) {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        a(isVisibleToUser);
    }

    public void a(boolean isVisibleToUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    public void o() {
    }

    @Override
    public void onPause() {
        super.onPause();
        p();
    }

    public void p() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        e();
    }

    public void e() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f();
    }

    public void f() {
    }

    /** Sets the arguments. */
    public void e(Bundle arguments) {
        setArguments(arguments);
        p = arguments;
    }

    public Activity i() {
        return getActivity();
    }

    public Resources j() {
        return getResources();
    }

    /** The manager of this fragment's own child fragments. */
    /** The child fragments' manager; what it adds without a container goes into this fragment's map frame. */
    public m k() {
        return new m(getChildFragmentManager(), getResources().getIdentifier("map", "id", getActivity().getPackageName()));
    }

    public boolean l() {
        return isAdded();
    }

    public void m() {
        setHasOptionsMenu(true);
    }

    public View n() {
        return getView();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
