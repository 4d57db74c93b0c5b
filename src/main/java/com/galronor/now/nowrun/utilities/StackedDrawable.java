/*
 * Places its first four drawables only when its own bounds change and draws them in list order;
 * drawables past the fourth get alpha and colour filter but are never placed or drawn. The list is
 * kept as given, so changes to it take effect only after the next bounds change. It reports itself
 * translucent whatever its drawables are.
 */
package com.galronor.now.nowrun.utilities;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables in the quarters of its bounds: one fills them, two split them in
 * halves, three put one half beside two quarters, four fill the four quarters.
 */
public class StackedDrawable extends Drawable {
    private final List<Drawable> drawables;

    public StackedDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int count = Math.min(4, drawables.size());
        int midX = bounds.centerX(), midY = bounds.centerY();
        for (int i = 0; i < count; i++) {
            Rect part;
            if (count == 1) {
                part = new Rect(bounds);
            } else if (count == 2 || (count == 3 && i == 0)) {
                part = i == 0 ? new Rect(bounds.left, bounds.top, midX, bounds.bottom) : new Rect(midX, bounds.top, bounds.right, bounds.bottom);
            } else if (count == 3) {
                // With three, the second and third stack in the right half, top then bottom.
                part = i == 1 ? new Rect(midX, bounds.top, bounds.right, midY) : new Rect(midX, midY, bounds.right, bounds.bottom);
            } else {
                // Four fill left to right, then top to bottom: even index on the left, index below
                // 2 on top; for bounds 0,0,100,100 the third (i = 2) gets 0,50,50,100.
                part = new Rect(i % 2 == 0 ? bounds.left : midX, i < 2 ? bounds.top : midY, i % 2 == 0 ? midX : bounds.right, i < 2 ? midY : bounds.bottom);
            }
            drawables.get(i).setBounds(part);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < Math.min(4, drawables.size()); i++) drawables.get(i).draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : drawables) drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
