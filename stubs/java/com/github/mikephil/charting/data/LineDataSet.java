// Stand-in for the chart library's LineDataSet (not on Maven Central): the points of one line and
// how it looks.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    public enum Mode {
        a, b, c
    }

    public final List<Entry> entries;
    int color = 0xFF3F51B5;
    int fillColor = 0x553F51B5;
    boolean filled;
    public boolean drawCircles = true;
    public Mode mode = Mode.a;

    public LineDataSet(List<Entry> entries) {
        this.entries = entries;
    }

    /** Line colour. */
    public void setColor(int color) {
        // These setters only store: the stub's chart ignores colour and fill, unlike the
        // library's.
        this.color = color;
    }

    /** Fill colour. */
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    /** Fills under the line. */
    public void setDrawFilled(boolean filled) {
        this.filled = filled;
    }

    /** Whether the values show over the points; the stand-in draws none either way. */
    public void setDrawValues(boolean enabled) {
    }
}
