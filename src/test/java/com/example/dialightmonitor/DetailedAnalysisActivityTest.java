/*
 * Robolectric tests of the detailed analysis screen. Entries are saved through
 * GlucoseHistoryManager at clock times counted back from today, and the activity loads them in the
 * background. The tests wait on visible texts before checking the statistics, the two pies, and
 * the hourly table rows. LEGACY graphics mode is used so ShadowCanvas records the arcs a pie
 * draws, which sweeps() reads back. The date spinner picks today, yesterday, or, through its third
 * item, a date picker.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DetailedAnalysisActivityTest {

    /**
     * Gives local wall-clock time daysAgo days back with seconds cleared; milliseconds keep their
     * current value.
     */
    private static Calendar day(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    private static void save(int daysAgo, int hour, int minute, float glucose) {
        // Stores one entry at that time with the given glucose; the other two fields are the same
        // for every entry.
        new GlucoseHistoryManager(RuntimeEnvironment.getApplication()).saveEntry(
                new GlucoseHistoryManager.HistoryEntry(day(daysAgo, hour, minute).getTimeInMillis(), glucose, 0f, "Flat"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the loading coroutine's result, then lets a second load started with it land. */
    private static void loaded(BooleanSupplier condition) throws InterruptedException {
        TestServer.waitFor(condition);
        // The real-time pause and idle let a second load, started once the first result arrives,
        // post its result as well.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sweep angles a pie draws, in slice order. */
    private static List<Float> sweeps(View pie) {
        // The pie draws using its own laid-out size, so the bitmap only needs to exist; only the
        // recorded arcs are read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<Float> sweeps = new ArrayList<>();
        // Each drawArc call adds one history entry, so the list length is the number of wedges
        // actually drawn.
        for (int i = 0; i < shadow.getArcPaintHistoryCount(); i++) {
            sweeps.add(shadow.getDrawnArc(i).sweepAngle);
        }
        return sweeps;
    }

    @Test
    public void todayShowsStatsPiesRangeChartAndHourlyTable() throws Exception {
        // Thresholds 4 and 8 decide the categories: 3.5 is low, 5 and 6 are normal, and 9 and 9.5
        // are high.
        TestServer.prefs().edit().putFloat("low_threshold", 4.0f).putFloat("high_threshold", 8.0f).apply();
        save(0, 8, 0, 5.0f);
        save(0, 8, 30, 6.0f);
        save(0, 9, 0, 9.0f);
        save(0, 9, 30, 3.5f);
        save(0, 10, 0, 9.5f);
        save(1, 8, 0, 12.0f); // yesterday: not today's
        try (ActivityController<DetailedAnalysisActivity> controller =
                     Robolectric.buildActivity(DetailedAnalysisActivity.class).setup()) {
            View root = controller.get().findViewById(android.R.id.content);
            loaded(() -> text(root, R.id.dateInfo).endsWith("(Сегодня)"));
            // The average is (5 + 6 + 9 + 3.5 + 9.5) / 5 = 6.6; yesterday's 12.0 is left out of
            // the min, the max and the average.
            assertEquals("6.6 3.5 9.5", text(root, R.id.avgValue) + " " + text(root, R.id.minValue) + " " + text(root, R.id.maxValue));
            assertEquals("40% 20% 40%", text(root, R.id.normalPercentValue) + " " + text(root, R.id.lowPercentValue)
                    + " " + text(root, R.id.highPercentValue));
            // Two normal, one low and two high out of five readings give sweeps of 144, 72 and 144
            // degrees, in that order.
            assertEquals(List.of(144f, 72f, 144f), sweeps(root.findViewById(R.id.percentageChart)));
            // Readings fall into hours 8, 9 and 10: two hours rate excellent, one critical, and
            // none good or warning.
            assertEquals("3 2 0 0 1", text(root, R.id.totalHoursValue) + " " + text(root, R.id.excellentHoursValue) + " "
                    + text(root, R.id.goodHoursValue) + " " + text(root, R.id.warningHoursValue) + " "
                    + text(root, R.id.criticalHoursValue));
            // Only the two non-zero categories produce arcs: 2 of 3 hours gives 240 degrees and 1
            // of 3 gives 120.
            assertEquals(List.of(240f, 120f), sweeps(root.findViewById(R.id.hourlyCircleChart)));
            assertEquals(View.VISIBLE, root.findViewById(R.id.hourlyGraph).getVisibility());

            ViewGroup table = root.findViewById(R.id.hourlyTableLayout);
            // Child 0 is not an hour row; the three hour rows are children 1 to 3.
            assertEquals(4, table.getChildCount());
            View rising = table.getChildAt(1);
            // The 8:00 hour starts at 5.0 and ends at 6.0, so its change is +1.0 over two
            // readings.
            assertEquals("08:00 5.0-6.0 5.0 6.0 +1.0 ↑ Отл. 2 Стабильно", row(rising));
            // The change text colour is checked as an exact ARGB value, and the falling row below
            // expects a different one.
            assertEquals(0xFFFF7043, ((TextView) rising.findViewById(R.id.changeText)).getCurrentTextColor());
            View critical = table.getChildAt(2);
            // The 9:00 hour goes from 9.0 down to 3.5, a change of -5.5; the low end makes it
            // critical.
            assertEquals("09:00 3.5-9.0 9.0 3.5 -5.5 ↕ Крит. 2 Низкий", row(critical));
            assertEquals(0xFF42A5F5, ((TextView) critical.findViewById(R.id.changeText)).getCurrentTextColor());
            // A single reading gives the same start and end and a change of +0.0.
            assertEquals("10:00 9.5-9.5 9.5 9.5 +0.0 → Отл. 1 Стабильно", row(table.getChildAt(3)));
        }
    }

    private static String row(View row) {
        return text(row, R.id.hourText) + " " + text(row, R.id.rangeText) + " " + text(row, R.id.startText) + " "
                + text(row, R.id.endText) + " " + text(row, R.id.changeText) + " " + text(row, R.id.trendText) + " "
                + text(row, R.id.statusText) + " " + text(row, R.id.countText) + " " + text(row, R.id.assessmentText);
    }

    @Test
    public void yesterdayAndAPickedDateLoadTheirOwnDay() throws Exception {
        // Each day holds one distinct value, so the average alone shows which day was loaded.
        save(0, 8, 0, 6.0f);
        save(1, 12, 0, 7.2f);
        save(3, 12, 0, 4.4f);
        try (ActivityController<DetailedAnalysisActivity> controller =
                     Robolectric.buildActivity(DetailedAnalysisActivity.class).setup()) {
            View root = controller.get().findViewById(android.R.id.content);
            loaded(() -> "6.0".equals(text(root, R.id.avgValue)));
            Spinner spinner = root.findViewById(R.id.dateSpinner);

            // Index 1 selects yesterday and starts a new load, whose date label ends with the
            // yesterday marker.
            spinner.setSelection(1);
            loaded(() -> text(root, R.id.dateInfo).endsWith("(Вчера)"));
            assertEquals("7.2", text(root, R.id.avgValue));

            // Index 2 opens a date picker rather than loading, and the dialog shows only after the
            // looper is idled.
            spinner.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar picked = day(3, 12, 0);
            picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The expected label uses the default locale and the dd.MM.yyyy pattern for the picked
            // day.
            String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(picked.getTime());
            loaded(() -> ("Анализ за " + date).equals(text(root, R.id.dateInfo)));
            assertEquals("4.4", text(root, R.id.avgValue));
        }
    }

    @Test
    public void refreshReloadsAnEmptyDay() throws Exception {
        // With nothing stored for today every statistic shows a placeholder and the hourly graph
        // is hidden.
        try (ActivityController<DetailedAnalysisActivity> controller =
                     Robolectric.buildActivity(DetailedAnalysisActivity.class).setup()) {
            View root = controller.get().findViewById(android.R.id.content);
            loaded(() -> text(root, R.id.dateInfo).endsWith("(Сегодня)"));
            ViewGroup table = root.findViewById(R.id.hourlyTableLayout);
            assertEquals("-- --% --", text(root, R.id.avgValue) + " " + text(root, R.id.normalPercentValue) + " "
                    + text(root, R.id.totalHoursValue));
            assertEquals(View.GONE, root.findViewById(R.id.hourlyGraph).getVisibility());
            // An empty day leaves the first child plus one row that carries the no-data message.
            assertEquals(2, table.getChildCount());
            assertEquals("Нет данных за выбранный период", text(table.getChildAt(1), R.id.hourText));

            // The entry is saved after the first load, so only the refresh can bring it onto the
            // screen.
            save(0, 7, 15, 5.5f);
            root.findViewById(R.id.refreshButton).performClick();
            // The toast appears right on click, before the reload has finished.
            assertEquals("Данные обновлены", ShadowToast.getTextOfLatestToast());
            loaded(() -> "5.5".equals(text(root, R.id.avgValue)));
            assertEquals(View.VISIBLE, root.findViewById(R.id.hourlyGraph).getVisibility());
            assertEquals(2, table.getChildCount());
            // The 7:15 reading is grouped under its hour, which the row shows as 07:00.
            assertEquals("07:00", text(table.getChildAt(1), R.id.hourText));
        }
    }
}
