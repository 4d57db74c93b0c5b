// Stand-in for the design library's NavigationView (no registry serves these names): the header
// layout over the items of a menu resource, both named by the app's attributes headerLayout and
// menu; a tap on an item reaches the listener.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends ScrollView {

    /** Hears a tap on an item. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    /** Holds the header. */
    public static class Presenter {
        public final LinearLayout headerLayout;

        Presenter(LinearLayout header) {
            this.headerLayout = header;
        }
    }

    public final Presenter presenter;
    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        LinearLayout header = new LinearLayout(context);
        column.addView(header);
        presenter = new Presenter(header);
        menu = new PopupMenu(context, this).getMenu();
        int headerLayout = appAttribute(context, attrs, "headerLayout");
        if (headerLayout != 0) LayoutInflater.from(context).inflate(headerLayout, header, true);
        int menuRes = appAttribute(context, attrs, "menu");
        if (menuRes != 0) new MenuInflater(context).inflate(menuRes, menu);
        // Rows are built once, so items added later through getMenu() never show, unlike the
        // design library, which rebuilds its list when the menu changes.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> {
                // The listener's return value is ignored and the item never becomes checked; the
                // design library checks the item when the listener returns true.
                if (listener != null) listener.onNavigationItemSelected(item);
            });
            column.addView(row);
        }
    }

    private static int appAttribute(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) return 0;
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return values.getResourceId(0, 0);
        } finally {
            values.recycle();
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu;
    }
}
