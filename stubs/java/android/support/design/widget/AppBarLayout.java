// Stand-in for the design library's AppBarLayout (no registry serves these names): a vertical
// LinearLayout whose children carry scroll flags.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    /** Layout params with the scroll flags. */
    public static class a_2 extends LinearLayout.LayoutParams {
        public int a;

        public a_2(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public a_2(int width, int height) {
            super(width, height);
        }

        public a_2(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public a_2 generateLayoutParams(AttributeSet attrs) {
        return new a_2(getContext(), attrs);
    }

    @Override
    protected a_2 generateDefaultLayoutParams() {
        return new a_2(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected a_2 generateLayoutParams(ViewGroup.LayoutParams params) {
        return new a_2(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof a_2;
    }
}
