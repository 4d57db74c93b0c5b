// Stand-in for the chart library's LineData (not on Maven Central).
package com.github.mikephil.charting.data;

public class LineData {
    public final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
