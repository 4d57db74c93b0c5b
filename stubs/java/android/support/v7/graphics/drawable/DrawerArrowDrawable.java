// Stand-in for the support library's DrawerArrowDrawable: three
// bars, drawn as a plain shape.
package android.support.v7.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public DrawerArrowDrawable() {
        paint.setColor(0xFFFFFFFF);
    }

    /** 0 for the bars, 1 for the arrow. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float bar = bounds.height() / 7f;
        for (int i = 0; i < 3; i++) {
            float top = bounds.top + bar * (1 + 2 * i);
            // Progress only shortens the lower two bars, whereas the library's drawable turns the
            // bars into an arrow and rotates it.
            canvas.drawRect(bounds.left + bar, top, bounds.right - bar - progress * bar * 2 * i, top + bar, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
