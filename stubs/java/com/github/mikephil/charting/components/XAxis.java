// Stand-in for the chart library's XAxis (not on Maven Central).
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        a, b
    }

    public XAxisPosition position = XAxisPosition.a;
    boolean gridLines = true;

    /**
     * Only stored: the stub's chart draws no grid lines either way.
     */
    public void setDrawGridLines(boolean enabled) {
        gridLines = enabled;
    }
}
