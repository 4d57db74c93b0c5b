// Stand-in for the support library's SearchView (no registry serves these names): the framework
// SearchView, with its listener under the names the code uses.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    /** Hears the query change and the search close. */
    public interface c_2 {
        boolean a(String query);

        boolean a();
    }

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQueryTextListener(final c_2 listener) {
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.a(newText);
            }
        });
        setOnCloseListener(listener::a);
    }

    /** Sets the query without submitting it. */
    public void setQuery$609c24db(CharSequence query) {
        setQuery(query, false);
    }
}
