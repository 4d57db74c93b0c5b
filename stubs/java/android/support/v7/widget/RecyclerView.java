// Stand-in for the support library's RecyclerView (no registry serves these names): a ListView
// whose rows the adapter creates and binds through view holders.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    private static final int MAX_VIEW_TYPES = 8;

    /** Lays out the rows. */
    public abstract static class LayoutManager {
    }

    /** Makes and binds the rows. */
    public abstract static class Adapter<VH extends ViewHolder> {
        public final AdapterObservable observable = new AdapterObservable();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /**
         * Rebinds every row, not just this one, whereas the library notifies only the changed
         * item.
         */
        public final void notifyItemChanged(int position) {
            observable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int start, int count) {
            observable.notifyChanged();
        }
    }

    /** One row's view. */
    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private final ListView list;
    private LayoutManager layoutManager;
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setDivider(null);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // Only stored, because the inner ListView always lays out the rows, whereas in the library
        // the manager positions the children.
        this.layoutManager = layoutManager;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public <VH extends ViewHolder> void setAdapter(final Adapter<VH> adapter) {
        this.adapter = adapter;
        final List<Integer> viewTypes = new ArrayList<>();
        BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Adapter types map to indices 0 to 7 in first-seen order, since ListView needs a
                // fixed type count; the library accepts any int view type.
                return MAX_VIEW_TYPES;
            }

            @Override
            public int getItemViewType(int position) {
                int type = adapter.getItemViewType(position);
                if (!viewTypes.contains(type)) viewTypes.add(type);
                return viewTypes.indexOf(type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                int type = adapter.getItemViewType(position);
                VH holder = convertView == null ? null : (VH) convertView.getTag();
                if (holder == null || holder.itemViewType != type) {
                    holder = adapter.onCreateViewHolder(parent, type);
                    holder.itemViewType = type;
                    holder.itemView.setTag(holder);
                }
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        adapter.observable.register(rows);
        list.setAdapter(rows);
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }
}
