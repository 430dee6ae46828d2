/*
 * Draws a small line chart of glucose points for a widget. setData and setThresholds store values
 * and invalidate the view, and onDraw scales each point between the smallest and largest value
 * into the view minus an 8-pixel border. When the values differ, it draws the low and high
 * thresholds as red and orange horizontal lines on that same scale; with at least two points it
 * also draws a polyline across the full width and a dot on the last point. An empty list draws
 * nothing, and a single point leaves only the cleared canvas.
 */
package com.example.dialightmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

public final class SimpleWidgetChartView extends View {
    private final Paint paint;
    private final Paint gridPaint;
    private final Paint linePaint;
    private final Paint pointPaint;
    private final Paint thresholdPaint;
    /**
     * Empty until setData is called; onDraw draws nothing while it stays empty.
     */
    private List<SimpleGlucoseChartView.Point> points;
    /**
     * The thresholds start at 3.9 and 8.0 until setThresholds replaces them, and they are placed
     * on the same vertical scale as the point values.
     */
    private float lowThreshold;
    private float highThreshold;

    public SimpleWidgetChartView(Context context) {
        // Mask 6 sets bits 2 and 4, so both attributeSet and defStyleAttr take their defaults.
        this(context, null, 0, 6, null);
    }

    public SimpleWidgetChartView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attributeSet and defaults only defStyleAttr to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public SimpleWidgetChartView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.points = CollectionsKt.emptyList();
        this.lowThreshold = 3.9f;
        this.highThreshold = 8.0f;
        setupPaints();
    }

    // Bits 2 and 4 of mask replace attributeSet and defStyleAttr with their defaults.
    public SimpleWidgetChartView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void setupPaints() {
        this.gridPaint.setColor(Color.parseColor("#33444444"));
        this.gridPaint.setStrokeWidth(1.0F);
        this.linePaint.setColor(Color.parseColor("#64B5F6"));
        this.linePaint.setStrokeWidth(2.0F);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.pointPaint.setColor(Color.parseColor("#64B5F6"));
        this.pointPaint.setStyle(Paint.Style.FILL);
        this.thresholdPaint.setStyle(Paint.Style.STROKE);
        this.thresholdPaint.setStrokeWidth(1.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.points.isEmpty()) {
            // CLEAR mode wipes every pixel to fully transparent before anything is drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            ArrayList<Float> values = new ArrayList<>(points.size());
            for (SimpleGlucoseChartView.Point point : points) {
                values.add(point.getValue());
            }

            // The list is non-empty here, so min and max are found; range ends up as max minus
            // min.
            Float min = CollectionsKt.minOrNull(values);
            float minValue = min != null ? min : 0.0F;
            Float max = CollectionsKt.maxOrNull(values);
            float range;
            if (max != null) {
                range = max;
            } else {
                range = 0.0F;
            }

            range -= minValue;
            // This leaves 8 pixels of padding on each side; a 200 by 100 view gives a 184 by 84
            // chart area.
            float chartWidth = (float) this.getWidth() - 2.0F * 8.0F;
            float padding = 8.0F;
            float chartHeight = (float) this.getHeight() - 2.0F * padding;
            float y;
            // When all values are equal the range is 0 and the thresholds are skipped, since
            // dividing by it gives no position.
            if (range > 0.0F) {
                // A value v maps to (1 - (v - min) / range) * chartHeight + 8, which puts min on
                // the bottom line and max on the top. With min 4, max 10, low 3.9 and height 84,
                // the result is 1.0167 * 84 + 8 = 93.4, just below the chart's bottom at 92, so a
                // threshold outside the data range is drawn outside the chart area.
                y = (1.0F - (this.lowThreshold - minValue) / range) * chartHeight + padding;
                this.thresholdPaint.setColor(Color.parseColor("#FF5252"));
                canvas.drawLine(padding, y, padding + chartWidth, y, this.thresholdPaint);
                y = (1.0F - (this.highThreshold - minValue) / range) * chartHeight + 8.0F;
                this.thresholdPaint.setColor(Color.parseColor("#FF9800"));
                canvas.drawLine(8.0F, y, 8.0F + chartWidth, y, this.thresholdPaint);
            }

            if (this.points.size() > 1) {
                // Equal values leave a range of 0; they are drawn on the bottom line, where the
                // smallest value always sits.
                if (range == 0.0F) {
                    range = 1.0F;
                }
                Path path = new Path();
                int index = 0;

                // x spreads the points evenly; with 5 points in a 184-wide chart, index 2 lands at
                // 2 / 4 * 184 + 8 = 100.
                for (int size = this.points.size(); index < size; ++index) {
                    float x = (float) index / (float) (this.points.size() - 1) * chartWidth + 8.0F;
                    y = (1.0F - (this.points.get(index).getValue() - minValue) / range) * chartHeight + 8.0F;
                    if (index == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }

                canvas.drawPath(path, this.linePaint);
                // The dot's x, chartWidth + padding, is where the last index lands, because index
                // / (size - 1) equals 1 there; its radius is 3 pixels.
                canvas.drawCircle(chartWidth + padding, (1.0F - (CollectionsKt.last(this.points).getValue() - minValue) / range) * chartHeight + padding, 3.0F, this.pointPaint);
            }
        }

    }

    public final void setData(List<SimpleGlucoseChartView.Point> points) {
        // Keeps the caller's list itself rather than a copy, and invalidate schedules onDraw to
        // redraw with it.
        this.points = points;
        this.invalidate();
    }

    public final void setThresholds(float lowThreshold, float highThreshold) {
        // No order is enforced, so low may exceed high; each line is simply drawn at its own
        // value.
        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;
        this.invalidate();
    }
}
