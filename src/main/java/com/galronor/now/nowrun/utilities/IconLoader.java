/*
 * Builds a new GradientDrawable per call, filled with a colour chosen by index, with 12 px rounded
 * corners and a 2 px outline.
 */
package com.galronor.now.nowrun.utilities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Backgrounds of the participant markers: a rounded label in one colour per index, so markers of
 * different participants tell apart.
 */
public final class IconLoader {
    private static final int[] COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFEF6C00, 0xFF6A1B9A, 0xFFC62828,
            0xFF00838F, 0xFF4E342E, 0xFF283593, 0xFF558B2F, 0xFFAD1457};

    public static Drawable getMarkerBackground(int index) {
        GradientDrawable background = new GradientDrawable();
        // floorMod wraps any index, negatives too, into the ten colours: 10 and -10 give the
        // first, -1 the last.
        background.setColor(COLORS[Math.floorMod(index, COLORS.length)]);
        background.setCornerRadius(12f);
        background.setStroke(2, 0xFFFFFFFF);
        return background;
    }
}
