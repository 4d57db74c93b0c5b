// Stand-in for the support library's SearchView (no registry serves these names): the framework
// SearchView, with one listener for the query text and the close.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    /** Hears the query change and the search close. */
    public interface SearchListener {
        boolean onQueryText(String query);

        boolean onClose();
    }

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Submit and text change both call onQueryText here, whereas the library's listener type has
     * separate submit and change methods.
     */
    public void setOnQueryTextListener(final SearchListener listener) {
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryText(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryText(newText);
            }
        });
        setOnCloseListener(listener::onClose);
    }

    /** Sets the query without submitting it. */
    public void setQuery(CharSequence query) {
        setQuery(query, false);
    }
}
