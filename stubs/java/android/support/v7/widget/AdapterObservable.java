// Part of the RecyclerView stand-in: tells the lists that show an adapter that its data changed.
package android.support.v7.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterObservable {
    private final List<BaseAdapter> lists = new ArrayList<>();

    void register(BaseAdapter list) {
        lists.add(list);
    }

    /** The data changed. */
    public void notifyChanged() {
        for (BaseAdapter list : lists) list.notifyDataSetChanged();
    }
}
