/*
 * Draws a dark chart of values by hour. For each hour it draws a vertical bar from the minimum to
 * the maximum, with a dot at their midpoint, over a 0.5-step grid with dashed low and high
 * threshold lines and hour labels above and below the plot. setData sorts the hours by hour,
 * stores the thresholds and sets the vertical scale, raising its top above 10.0 when any value
 * exceeds that. onMeasure sizes the width from the point count, onSizeChanged derives the plot
 * area from the paddings, and onDraw calls the helpers in layering order. The helpers share one
 * text Paint and set its align, size and color before each use.
 */
package com.example.dialightmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HourlyRangeChartView extends View {
    private final Paint paint;
    private final Paint gridPaint;
    private final Paint textPaint;
    private final Paint thresholdPaint;
    private final Paint rangePaint;
    private final Paint avgPointPaint;
    private final Paint backgroundPaint;
    private final Paint hourLinePaint;

    /**
     * Starts empty so onDraw shows the empty-state message until setData is called.
     */
    private List<GlucoseReportGenerator.HourlyData> hourlyData = CollectionsKt.emptyList();
    private float lowThreshold = 3.9F;
    private float highThreshold = 8.0F;

    /**
     * Insets of the plot area inside the view; the 100 px bottom inset holds the hour labels at
     * +40 and the axis title at +60 below the plot.
     */
    private float paddingLeft = 70.0F;
    private float paddingRight = 40.0F;
    private float paddingTop = 50.0F;
    private float paddingBottom = 100.0F;

    /**
     * Size of the plot area after the paddings are removed; set in onSizeChanged, or lazily in
     * onDraw while still zero.
     */
    private float chartWidth;
    private float chartHeight;

    /**
     * Bottom and default top of the value scale; setData only moves effectiveMaxY, while
     * effectiveMinY always returns to 3.5.
     */
    private final float fixedMinY = 3.5F;
    private final float fixedMaxY = 10.0F;
    private float effectiveMinY = 3.5F;
    private float effectiveMaxY = 10.0F;

    /**
     * Set by setData when any min or max value is above fixedMaxY; turns on the scroll hint drawn
     * above the plot.
     */
    private boolean needsVerticalScroll;
    private float verticalOffset;

    private final int backgroundColor;
    private final int gridColor;
    private final int textColor;
    private final int lowThresholdColor;
    private final int highThresholdColor;
    private final int rangeLineColor;
    private final int avgPointColor;
    private final int hourLineColor;

    private final float axisTextSize;
    private final float gridTextSize;
    private final float timeTextSize;

    /**
     * Mask 6 sets both bits, so attributeSet becomes null and defStyleAttr becomes 0.
     */
    public HourlyRangeChartView(Context context) {
        this(context, null, 0, 6, null);
    }

    /**
     * Mask 4 sets only the defStyleAttr bit, so the given attributeSet is kept and defStyleAttr
     * becomes 0.
     */
    public HourlyRangeChartView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public HourlyRangeChartView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attributeSet with null and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public HourlyRangeChartView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.avgPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.hourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.backgroundColor = Color.parseColor("#1A1A1A");
        this.gridColor = Color.parseColor("#33444444");
        this.textColor = Color.parseColor("#90A4AE");
        this.lowThresholdColor = Color.parseColor("#FF5252");
        this.highThresholdColor = Color.parseColor("#FF9800");
        this.rangeLineColor = Color.parseColor("#64B5F6");
        this.avgPointColor = Color.WHITE;
        this.hourLineColor = Color.parseColor("#55666666");

        this.axisTextSize = 14.0F;
        this.gridTextSize = 12.0F;
        this.timeTextSize = 12.0F;

        // Paints must be configured before the first onDraw, which may run before setData.
        setupPaints();
        // The view background stays transparent because onDraw fills the whole view with
        // backgroundPaint itself.
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void setupPaints() {
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setStyle(Paint.Style.FILL);

        this.gridPaint.setColor(this.gridColor);
        this.gridPaint.setStrokeWidth(1.5F);
        this.gridPaint.setStyle(Paint.Style.STROKE);

        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.axisTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.thresholdPaint.setStyle(Paint.Style.STROKE);
        this.thresholdPaint.setStrokeWidth(2.0F);
        // Dashes are 10 px long with 5 px gaps; thresholdPaint gets its color per line in
        // drawThresholds.
        this.thresholdPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 5.0F}, 0.0F));

        this.rangePaint.setColor(this.rangeLineColor);
        this.rangePaint.setStrokeWidth(6.0F);
        this.rangePaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each range bar 3 px past its ends, so even a bar whose min equals its
        // max shows as a dot.
        this.rangePaint.setStrokeCap(Paint.Cap.ROUND);

        this.avgPointPaint.setColor(this.avgPointColor);
        this.avgPointPaint.setStyle(Paint.Style.FILL);
        this.avgPointPaint.setStrokeWidth(2.0F);

        this.hourLinePaint.setColor(this.hourLineColor);
        this.hourLinePaint.setStrokeWidth(1.0F);
        this.hourLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // The fill comes first so that every later draw lands on the dark background.
        canvas.drawRect(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight(), this.backgroundPaint);
        if (this.hourlyData.isEmpty()) {
            this.drawEmptyState(canvas);
            return;
        }
        // Размеры области графика ещё не заданы — вычисляем их из текущего размера view
        if (this.chartWidth <= 0.0F || this.chartHeight <= 0.0F) {
            this.chartWidth = this.getWidth() - this.paddingLeft - this.paddingRight;
            this.chartHeight = this.getHeight() - this.paddingTop - this.paddingBottom;
        }
        // The order sets the layering: grid and hour lines at the back, then thresholds, then the
        // range bars and dots, then the labels on top.
        this.drawGrid(canvas);
        this.drawHourLines(canvas);
        this.drawThresholds(canvas);
        this.drawHourlyRanges(canvas);
        this.drawAxesLabels(canvas);
        this.drawTimeLabels(canvas);
        if (this.needsVerticalScroll) {
            this.drawScrollIndicator(canvas);
        }
    }

    private void drawGrid(Canvas canvas) {
        float range;
        if (chartWidth <= 0.0F || chartHeight <= 0.0F) {
            return;
        }

        range = effectiveMaxY - effectiveMinY;
        if (range <= 0.0F) {
            return;
        }

        // The first line is rounded up to a multiple of 0.5, so with 3.5 to 10.0 there are 14
        // lines (3.5, 4.0 … 10.0); 0.5 is exact in binary, so the sum does not drift.
        for (float value = (float) Math.ceil(effectiveMinY / 0.5F) * 0.5F; value <= effectiveMaxY; value += 0.5F) {
            // Maps a value to screen y with the bottom at effectiveMinY. With a chartHeight of 300
            // and a range of 6.5, the value 8.0 gives 50 + 300 − (4.5 / 6.5)·300 ≈ 142.3.
            float y = paddingTop + chartHeight - ((value - effectiveMinY) / range) * chartHeight;

            if (!(y < paddingTop) && !(y > paddingTop + chartHeight)) {
                canvas.drawLine(paddingLeft, y, paddingLeft + chartWidth, y, gridPaint);

                // Later helpers change textPaint, so align, size and color are set again for each
                // label.
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setTextSize(gridTextSize);
                textPaint.setColor(textColor);
                canvas.drawText(String.format(Locale.US, "%.1f", value), paddingLeft - 8, y + 5, textPaint);
            }
        }
    }

    private void drawHourLines(Canvas canvas) {
        float xPosition;
        int size = hourlyData.size();
        // Needs at least two points to space lines; with one point there would be no spacing to
        // divide by.
        if (size <= 1) {
            return;
        }
        // Lines are spaced evenly across the full width, with the first at the left edge and the
        // last at the right edge; this is the same x that drawHourlyRanges and drawTimeLabels use.
        float xStep = chartWidth / (size - 1);

        int i = 0;
        for (GlucoseReportGenerator.HourlyData hourData : hourlyData) {
            int nextIndex = i + 1;
            // The counter only goes negative if it wraps past Integer.MAX_VALUE.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            xPosition = paddingLeft + (i * xStep);
            if (xPosition >= paddingLeft && xPosition <= paddingLeft + this.chartWidth) {
                canvas.drawLine(xPosition, paddingTop, xPosition, paddingTop + chartHeight, hourLinePaint);
            }
            i = nextIndex;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        chartWidth = w - paddingLeft - paddingRight;

        // Обрабатываем случай с очень маленьким размером
        if (chartWidth <= 0) {
            chartWidth = 1.0f;
        }

        chartHeight = h - paddingTop - paddingBottom;
        if (chartHeight <= 0) {
            chartHeight = 1.0f;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Минимальная высота для читаемости
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int desiredHeight;

        if (heightMode == MeasureSpec.EXACTLY) {
            // Если задана точная высота
            desiredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Если задана максимальная высота
            desiredHeight = Math.min(heightSize, 600);
            // Under AT_MOST the height is capped at 600 and then raised to at least 450, so a 300
            // px limit still yields 450 and an 800 px limit yields 600.
            desiredHeight = Math.max(desiredHeight, 450);
        } else {
            // Если ограничений по высоте нет
            desiredHeight = 450;
        }

        // Расчет ширины - определяем сколько места нужно:
        // количество точек * 80px (минимальная ширина на точку)
        int desiredWidth;
        // 24 hours ask for 24·80 = 1920 px, and zero or one point also falls back to 1920.
        if (hourlyData.size() > 1) {
            desiredWidth = hourlyData.size() * 80; // 80px на точку для комфортного просмотра
        } else {
            desiredWidth = 1920; // запасной вариант
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int finalWidth;

        if (widthMode == MeasureSpec.EXACTLY) {
            // Если родитель задал точную ширину
            finalWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Если задана максимальная доступная ширина
            finalWidth = Math.max(600, Math.min(widthSize, desiredWidth));
        } else {
            // Если родитель не ограничивает ширину (главный случай для скролла!)
            finalWidth = Math.max(600, desiredWidth);
        }

        setMeasuredDimension(finalWidth, desiredHeight);
    }

    private void drawThresholds(Canvas canvas) {
        float lowY;
        float highY;
        if (chartWidth <= 0 || chartHeight <= 0) {
            return;
        }
        float range = effectiveMaxY - effectiveMinY;
        if (range <= 0) {
            return;
        }

        // Нижний порог
        lowY = paddingTop + chartHeight - ((lowThreshold - effectiveMinY) / range) * chartHeight;
        thresholdPaint.setColor(lowThresholdColor);

        if (lowY >= paddingTop && lowY <= paddingTop + chartHeight) {
            canvas.drawLine(paddingLeft, lowY, paddingLeft + chartWidth, lowY, thresholdPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(gridTextSize);
            textPaint.setColor(lowThresholdColor);
            // The label is right-aligned 5 px left of the plot edge and sits 5 px above its dashed
            // line.
            canvas.drawText("MIN " + String.format(Locale.US, "%.1f", lowThreshold), paddingLeft - 5, lowY - 5, textPaint);
        }

        // Верхний порог
        highY = paddingTop + chartHeight - ((highThreshold - effectiveMinY) / range) * chartHeight;
        thresholdPaint.setColor(highThresholdColor);

        if (highY >= paddingTop && highY <= paddingTop + chartHeight) {
            canvas.drawLine(paddingLeft, highY, paddingLeft + chartWidth, highY, thresholdPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(gridTextSize);
            textPaint.setColor(highThresholdColor);
            canvas.drawText("MAX " + String.format(Locale.US, "%.1f", highThreshold),
                    paddingLeft - 5, highY - 5, textPaint);
        }
    }
    private void drawHourlyRanges(Canvas canvas) {
        if (chartWidth <= 0 || chartHeight <= 0) return;

        float range = effectiveMaxY - effectiveMinY;
        if (range <= 0) return;

        int dataSize = hourlyData.size();
        if (dataSize == 0) return;

        // Расстояние между точками по X
        float xStep = dataSize > 1 ? chartWidth / (dataSize - 1) : 0;

        int i = 0;
        for (GlucoseReportGenerator.HourlyData data : hourlyData) {
            // X координата для этого часа
            float x = dataSize > 1 ?
                    paddingLeft + (i * xStep) :
                    paddingLeft + chartWidth / 2;

            // Координаты для min/max значений на шкале
            // ВАЖНО: в Android Y=0 вверху, значит для рисования снизу вверх нужно инвертировать
            float minValue = Math.max(data.getMinValue(), effectiveMinY); // не ниже нижней границы шкалы

            // Преобразуем значения глюкозы в Y координаты на экране
            // Значение effectiveMaxY = paddingTop (верхняя граница)
            // Значение effectiveMinY = paddingTop + chartHeight (нижняя граница)
            float minY = paddingTop + chartHeight - ((minValue - effectiveMinY) / range) * chartHeight;
            float maxY = paddingTop + chartHeight - ((data.getMaxValue() - effectiveMinY) / range) * chartHeight;

            // Не выходим за верхнюю и нижнюю границы
            minY = Math.max(minY, paddingTop);
            // Maximum values are clamped to both edges; after setData the top is at least max + 1
            // or 10.0, so this only matters if the data and the scale differ.
            maxY = Math.min(Math.max(maxY, paddingTop), paddingTop + chartHeight);

            // РИСУЕМ ЛИНИЮ ДИАПАЗОНА (от min до max)
            // Цвет линии зависит от статуса часа
            rangePaint.setColor(getRangeColor(data.getStatus()));
            canvas.drawLine(x, minY, x, maxY, rangePaint);

            // РИСУЕМ СРЕДНЮЮ ТОЧКУ
            float avg = (data.getMinValue() + data.getMaxValue()) / 2;
            float avgY = paddingTop + chartHeight - ((avg - effectiveMinY) / range) * chartHeight;
            avgY = Math.min(Math.max(avgY, paddingTop), paddingTop + chartHeight); // не выходим за границы сверху и снизу

            // avgPointPaint is switched between stroke and fill for every point, so each style is
            // set just before it is used.
            avgPointPaint.setStyle(Paint.Style.STROKE);
            avgPointPaint.setColor(Color.DKGRAY);
            avgPointPaint.setStrokeWidth(2.0F);
            // The gray ring is drawn first at radius 7, and the white fill at radius 6 then covers
            // its inner half.
            canvas.drawCircle(x, avgY, 7.0F, avgPointPaint); // обводка

            avgPointPaint.setStyle(Paint.Style.FILL);
            avgPointPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, avgY, 6.0F, avgPointPaint); // заливка

            i++;
        }
    }

    // Вспомогательный метод для цвета линии диапазона

    private int getRangeColor(GlucoseReportGenerator.HourStatus status) {
        // A null status throws NullPointerException in the switch; any other unlisted status
        // throws NoWhenBranchMatchedException.
        switch (status) {
            // Each call parses the hex string again, once per bar per frame.
            case CRITICAL: return Color.parseColor("#F44336");
            case GOOD: return Color.parseColor("#2196F3");
            case WARNING: return Color.parseColor("#FF9800");
            case EXCELLENT: return Color.parseColor("#4CAF50");
            default: throw new NoWhenBranchMatchedException();
        }
    }
    private void drawTimeLabels(Canvas canvas) {

        int dataSize = hourlyData.size();
        if (dataSize == 0) return;

        // There is no size check here, so labels are placed from whatever chartWidth and
        // chartHeight hold.
        float xStep = dataSize > 1 ? chartWidth / (dataSize - 1) : 0;

        int i = 0;
        for (GlucoseReportGenerator.HourlyData data : hourlyData) {
            float x = dataSize > 1 ?
                    paddingLeft + (i * xStep) :
                    paddingLeft + chartWidth / 2;

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(timeTextSize);
            textPaint.setColor(textColor);

            // Each hour is labelled twice: as "HH:00" 40 px below the plot and as "HH" 10 px above
            // it.
            canvas.drawText(String.format("%02d:00", data.getHour()), x, paddingTop + chartHeight + 40, textPaint);
            canvas.drawText(
                    String.format("%02d", data.getHour()), x, paddingTop - 10, textPaint
            );
            i++;
        }
    }

    private void drawAxesLabels(Canvas canvas) {
        if (chartWidth <= 0 || chartHeight <= 0) {
            return;
        }

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(axisTextSize);
        textPaint.setColor(textColor);
        // The bold typeface is reset after the Y title so that the later time and grid labels are
        // drawn in the normal weight.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Заголовок для оси Y
        canvas.drawText("ммоль/л", paddingLeft - 10, paddingTop - 20, textPaint);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Время (часы)", paddingLeft + chartWidth / 2,
                paddingTop + chartHeight + 60, textPaint);
    }

    private void drawScrollIndicator(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10.0F);
        textPaint.setColor(Color.parseColor("#FF9800"));

        // The hint sits 30 px above the plot, above the Y title at −20 and the hour numbers at
        // −10.
        canvas.drawText("↑ Прокрутка доступна (значения выше 10.0)", paddingLeft + chartWidth / 2, paddingTop - 30, textPaint);
    }

    private void drawEmptyState(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16.0F);
        textPaint.setColor(textColor);

        canvas.drawText(
                "Нет данных для отображения", (float) getWidth() / 2.0F, (float) getHeight() / 2.0F, textPaint
        );
    }


    public final void setData(List<GlucoseReportGenerator.HourlyData> hourlyData, float lowThreshold, float highThreshold) {
        Intrinsics.checkNotNullParameter(hourlyData, "hourlyData");

        // Hours are sorted ascending so that the x positions run in order; the sort is stable, so
        // repeated hours keep their input order.
        this.hourlyData = CollectionsKt.sortedWith(hourlyData, new Comparator<GlucoseReportGenerator.HourlyData>() {
            @Override
            public final int compare(GlucoseReportGenerator.HourlyData left, GlucoseReportGenerator.HourlyData right) {
                return ComparisonsKt.compareValues(left.getHour(), right.getHour());
            }
        });

        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;

        ArrayList<Float> values = new ArrayList<>();
        for (GlucoseReportGenerator.HourlyData hourData : hourlyData) {
            // Every min and max is collected so that the largest of them sets the top of the
            // scale.
            values.addAll(CollectionsKt.listOf(new Float[]{hourData.getMinValue(), hourData.getMaxValue()}));
        }

        Float largest = CollectionsKt.maxOrNull(values);
        // With an empty list there is no maximum, so 0 is used, which leaves the scale at 3.5 to
        // 10.0.
        float max = largest != null ? largest : 0.0f;

        this.needsVerticalScroll = max > this.fixedMaxY;

        if (this.needsVerticalScroll) {
            // A largest value of 12.3 sets the top to 13.3, leaving 1.0 of headroom above the
            // tallest bar.
            this.effectiveMaxY = Math.max(max + 1.0f, this.fixedMaxY);
        } else {
            this.effectiveMaxY = this.fixedMaxY;
        }
        this.effectiveMinY = this.fixedMinY;

        // invalidate redraws with the new data, and requestLayout is needed because the measured
        // width in onMeasure depends on the point count.
        this.invalidate();
        this.requestLayout();
    }
    // Перерисовывает график, если доступна вертикальная прокрутка
    public final void scrollVertically(float dy) {
        // needsVerticalScroll is only set in setData, so before any data arrives this call does
        // nothing.
        if (this.needsVerticalScroll) {
            this.invalidate();
        }
    }
}
