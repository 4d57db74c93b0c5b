/*
 * ScrollView that does not scroll in response to its own touch handling: onTouchEvent reports
 * every event as unhandled. The three constructors match ScrollView's for creation from code and
 * for XML inflation. The constructors that take an attribute set reject a null one.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class VScroll extends ScrollView {
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(motionEvent, "ev");
        // Returning false tells the framework this view consumed nothing, so ScrollView's drag and
        // fling handling never runs.
        return false;
    }

    public VScroll(Context context) {
        super(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    }

    public VScroll(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(attributeSet, "attrs");
    }

    public VScroll(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(attributeSet, "attrs");
    }
}
