// Stand-in for the chart library's LineChart (not on Maven Central): draws its data set as a line
// scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In this stub only the single data set is drawn, as a plain line in a fixed colour that
        // stretches edge to edge; the library's chart also draws axes, grid lines, a legend, point
        // circles and the set's own colour and fill.
        if (data == null || data.dataSet.entries.size() < 2) return;
        List<Entry> entries = data.dataSet.entries;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            minY = Math.min(minY, entry.getY());
            maxY = Math.max(maxY, entry.getY());
        }
        float width = getWidth(), height = getHeight();
        float spanX = Math.max(maxX - minX, 1e-6f), spanY = Math.max(maxY - minY, 1e-6f);
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = (entries.get(i).getX() - minX) / spanX * width;
            float y = height - (entries.get(i).getY() - minY) / spanY * height;
            if (i == 0) line.moveTo(x, y);
            else line.lineTo(x, y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF3F51B5);
        canvas.drawPath(line, paint);
        // The description is painted at the top left with the line's paint here, whereas the
        // library's chart places it at the bottom right.
        if (description != null) canvas.drawText(description, 8, 24, paint);
    }
}
