/*
 * Plots glucose readings as a polyline inside a 16-pixel padded area, with one horizontal line for
 * each threshold. setDataByTime stores a time-sorted copy of the points, the threshold setters
 * replace one bound each, and every one of these requests a redraw. onDraw first builds one value
 * scale from both thresholds and every point, then draws the threshold lines with it. If any
 * readings exist, it maps each one's time to x and its value to y, strokes the path, and marks
 * only the newest reading with a dot.
 */
package com.example.dialightmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Main-screen chart: glucose over time as a line, with the low and high threshold lines. Points
 * are placed by timestamp between the first and last reading; the value scale always includes
 * both thresholds.
 */
public final class SimpleGlucoseChartView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays empty until setDataByTime runs, so until then only the two threshold lines are drawn.
     */
    private List<Point> points = CollectionsKt.emptyList();
    /**
     * These defaults hold until the setters run, and they set the value scale even when there are
     * no points.
     */
    private float lowThreshold = 3.9f;
    private float highThreshold = 10.0f;

    public SimpleGlucoseChartView(Context context) {
        this(context, null);
    }

    public SimpleGlucoseChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        linePaint.setColor(Color.parseColor("#64B5F6"));
        linePaint.setStrokeWidth(3.0f);
        linePaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.parseColor("#64B5F6"));
        pointPaint.setStyle(Paint.Style.FILL);
        // No colour is set here because onDraw recolours this one paint for each threshold line.
        thresholdPaint.setStrokeWidth(2.0f);
        thresholdPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * One reading: its time in milliseconds and its value in mmol/L.
     */
    public static final class Point {
        private final long timestamp;
        private final float value;

        public Point(long timestamp, float value) {
            this.timestamp = timestamp;
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * Keeps the given list, sorted by time, and redraws.
     */
    public final void setDataByTime(List<Point> points) {
        // Sorting makes the first and last entries the earliest and latest times, which onDraw
        // uses for the x span. Kotlin's sortedWith returns a new list and keeps equal timestamps
        // in their input order.
        this.points = CollectionsKt.sortedWith(points, (left, right) -> Long.compare(left.timestamp, right.timestamp));
        invalidate();
    }

    /**
     * Nothing checks that low is below high; onDraw takes the min and max for the scale, so
     * swapped values still fit, each line drawn at its own value.
     */
    public final void setLowThreshold(float lowThreshold) {
        this.lowThreshold = lowThreshold;
        invalidate();
    }

    public final void setHighThreshold(float highThreshold) {
        this.highThreshold = highThreshold;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float padding = 16.0f;
        float chartWidth = getWidth() - 2 * padding;
        float chartHeight = getHeight() - 2 * padding;
        // A view 32 pixels or less in either dimension leaves no chart area and draws nothing.
        if (chartWidth <= 0 || chartHeight <= 0) {
            return;
        }
        // Since the scale extends half a unit beyond both thresholds, range is always at least 1.0
        // and the divisions below never divide by zero. With thresholds 3.9 and 10 and points from
        // 5 to 12, min is 3.4, max is 12 and range is 8.6.
        float minValue = Math.min(lowThreshold, highThreshold) - 0.5f;
        float maxValue = Math.max(lowThreshold, highThreshold) + 0.5f;
        for (Point point : points) {
            minValue = Math.min(minValue, point.value);
            maxValue = Math.max(maxValue, point.value);
        }
        float range = maxValue - minValue;

        thresholdPaint.setColor(Color.parseColor("#FF5252"));
        // Larger values sit higher because screen y grows downward: maxValue maps to the top
        // padding and minValue to the bottom. With the scale 3.4 to 12 and chartHeight 100, the
        // low line at 3.9 lands at about y = 16 + 8.1 / 8.6 * 100 ≈ 110.2.
        float lowY = padding + (maxValue - lowThreshold) / range * chartHeight;
        canvas.drawLine(padding, lowY, padding + chartWidth, lowY, thresholdPaint);
        thresholdPaint.setColor(Color.parseColor("#FF9800"));
        float highY = padding + (maxValue - highThreshold) / range * chartHeight;
        canvas.drawLine(padding, highY, padding + chartWidth, highY, thresholdPaint);

        // The threshold lines are already drawn, so an empty list still shows both of them.
        if (points.isEmpty()) {
            return;
        }
        long firstTime = points.get(0).timestamp;
        // The span is a long in milliseconds and is cast to float in the loop so fractional
        // positions survive the division.
        long span = points.get(points.size() - 1).timestamp - firstTime;
        Path path = new Path();
        // After the loop x and y hold the last point, the newest one, where the dot is drawn.
        float x = padding;
        float y = padding;
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            // A single reading, or readings all at one time, sit at the right edge.
            x = span > 0 ? padding + (point.timestamp - firstTime) / (float) span * chartWidth : padding + chartWidth;
            y = padding + (maxValue - point.value) / range * chartHeight;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        // Only the newest reading is marked, with a 5-pixel radius; the earlier points are just
        // joins in the line.
        canvas.drawCircle(x, y, 5.0f, pointPaint);
    }
}
