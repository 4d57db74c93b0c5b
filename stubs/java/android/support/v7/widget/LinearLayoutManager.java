// Stand-in for the support library's LinearLayoutManager: rows one under another.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * The context is ignored and nothing is laid out, whereas the library's manager positions the
     * rows.
     */
    public LinearLayoutManager(Context context) {
    }
}
