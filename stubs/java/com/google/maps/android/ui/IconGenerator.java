// Stand-in for the maps utility library's IconGenerator (no registry serves it): draws a view, or
// a text, over a background into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private Drawable background;
    private View content;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** The view to draw. */
    public void setContentView(View content) {
        this.content = content;
    }

    /** Draws the view. */
    public Bitmap makeIcon() {
        View view = content != null ? content : new TextView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, view.getMeasuredWidth()), height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** Draws the text. */
    public Bitmap makeIcon(CharSequence text) {
        if (content instanceof TextView) {
            ((TextView) content).setText(text);
        } else if (content == null) {
            TextView label = new TextView(context);
            label.setText(text);
            label.setPadding(12, 6, 12, 6);
            content = label;
        } else {
            // The label is looked up by android.R.id.text1 here, unlike the library, which looks
            // for its own text id.
            TextView label = content.findViewById(android.R.id.text1);
            if (label != null) label.setText(text);
        }
        return makeIcon();
    }

    /** Where the icon's anchor is, across and down. */
    public float getAnchorU() {
        // Fixed here, unlike the library's anchor, which turns with the icon's rotation.
        return 0.5f;
    }

    public float getAnchorV() {
        return 1f;
    }
}
