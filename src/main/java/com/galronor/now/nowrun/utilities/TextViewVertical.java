/*
 * Text view drawn a quarter turn: onMeasure measures with swapped specs and reports swapped sizes.
 * setFrame turns the box the parent assigns back into the unrotated text size, and draw rotates
 * the canvas to fit. The turn direction is fixed once, from gravity, in the constructor.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TextViewVertical extends TextView {
    final boolean rotated;

    public TextViewVertical(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        rotated = checkVertical();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // For example, a parent that assigns l=0, t=0, r=30, b=100 gets a frame with r=100 and
        // b=30. getWidth() is then the 100-pixel text width.
        return super.setFrame(l, t, l + b - t, t + r - l);
    }

    @Override
    public void draw(Canvas canvas) {
        if (rotated) {
            // Maps a text point (x, y) to (height − y, x), so a 100×30 text fills the 30×100 box.
            // The other branch maps it to (y, width − x).
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    boolean checkVertical() {
        int gravity = getGravity();

        // Bottom gravity selects the counter-clockwise turn and is replaced by top, keeping the
        // horizontal bits; for example, BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);

            return false;
        }

        return true;
    }

}
