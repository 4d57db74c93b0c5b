package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Touch events never reach ScrollView's own handling, so dragging does not scroll this view.
 * Scrolling has to be done from code.
 */
public final class VScroll extends ScrollView {
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        b.a.a.a_2.b(motionEvent, "ev");
        // Returning false reports that the event was not consumed.
        return false;
    }

    public VScroll(Context context) {
        super(context);
        b.a.a.a_2.b(context, "context");
    }

    public VScroll(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        b.a.a.a_2.b(context, "context");
        b.a.a.a_2.b(attributeSet, "attrs");
    }

    public VScroll(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        b.a.a.a_2.b(context, "context");
        b.a.a.a_2.b(attributeSet, "attrs");
    }
}
