/*
 * Draws a filled pie centred in the view, one wedge per slice in list order. setData and clear
 * replace the slice list and request a redraw. onDraw sums the values, fits a square inside the
 * view and sweeps each wedge in proportion to its value, reusing one paint and one bounds
 * rectangle on every draw.
 */
package com.example.dialightmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Pie of coloured slices, each sized by its share of the summed values. With no slices nothing is
 * drawn.
 */
public final class PieChartView extends View {
    /**
     * A single fill paint is recoloured for each slice inside onDraw rather than keeping a paint
     * per slice.
     */
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Starting empty makes the first draw sum to zero and return before any arc is drawn.
     */
    private List<PieSlice> slices = CollectionsKt.emptyList();

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        slicePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * One slice: its value, its colour as an ARGB int, and its label.
     */
    public static final class PieSlice {
        private final int value;
        private final int color;
        private final String label;

        public PieSlice(int value, int color, String label) {
            this.value = value;
            this.color = color;
            this.label = label;
        }
    }

    /**
     * The list is held as passed, so any later change to it shows up at the next draw; invalidate
     * schedules that draw.
     */
    public final void setData(List<PieSlice> slices) {
        this.slices = slices;
        invalidate();
    }

    public final void clear() {
        setData(CollectionsKt.emptyList());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        for (PieSlice slice : slices) {
            total += slice.value;
        }
        // A zero or negative total returns before the sweep division, so an empty list or all-zero
        // values draw nothing.
        if (total <= 0) {
            return;
        }
        // The square's side is the smaller view dimension less 8, leaving 4 pixels on each short
        // side; a 200 by 100 view gives size 92 and bounds (54, 4, 146, 96).
        float size = Math.min(getWidth(), getHeight()) - 8.0f;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // Slices run clockwise from twelve o'clock in list order.
        float startAngle = -90.0f;
        for (PieSlice slice : slices) {
            // The multiplication happens in float before dividing, so shares are not truncated;
            // values 2, 1 and 2 (total 5) give sweeps of 144, 72 and 144 degrees.
            float sweep = 360.0f * slice.value / total;
            slicePaint.setColor(slice.color);
            // With useCenter true each arc is closed to the centre, so it fills as a wedge instead
            // of drawing a bare rim segment.
            canvas.drawArc(bounds, startAngle, sweep, true, slicePaint);
            startAngle += sweep;
        }
    }
}
