/*
 * Checks PDF export from the main screen and the hourly grouping done by GlucoseReportGenerator.
 * The export test seeds one history entry 30 hours old plus a fresh server reading, waits until
 * the screen shows that reading, clicks export, then follows the chooser's wrapped send intent to
 * the file behind its stream URI. That file is read as UTF-8 text and split on form feeds into
 * pages, whose summary and detail lines are matched. The grouping tests build entries at fixed
 * local clock times with at() and hour() and compare what groupByHour returns: group order,
 * counts, first and last values, min and max, trend and status.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReportTest {

    @Test
    public void exportIconWritesTheReportAndOpensTheShareChooser() throws Exception {
        // Export refuses to run without a stored key (see the next test), so one is stored first.
        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
        long now = System.currentTimeMillis();
        // A 12.5 entry 30 hours back; the report's maximum of 6.1 shows it is left out of the
        // last-24-hour window.
        new GlucoseHistoryManager(RuntimeEnvironment.getApplication()).saveEntry(
                new GlucoseHistoryManager.HistoryEntry(now - 30 * 3_600_000L, 12.5f, 0f, "Flat"));
        // A 110 reading that the screen shows as 6.1, so the value is converted before display and
        // in the report.
        TestServer.postReading(110, 2.0, "Flat", now); // the newest: the screen loads it into its history
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Polls until the reading is on screen, so history has loaded before export starts.
            TestServer.waitFor(() -> "6.1".contentEquals(((TextView) activity.findViewById(R.id.glucoseValue)).getText()));
            activity.findViewById(R.id.exportIcon).performClick();
            // Export finishes asynchronously; peek leaves the intent queued, so
            // getNextStartedActivity below still returns the chooser.
            TestServer.waitFor(() -> {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
            });
            // The chooser carries the actual send intent in EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("application/pdf", send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.example.dialightmonitor.fileprovider", uri.getAuthority());
            // Assumes the file provider serves files from the app's external files directory,
            // using the URI's last segment as the file name.
            File pdf = new File(activity.getExternalFilesDir(null), uri.getLastPathSegment());
            // Pages are separated by form-feed characters; two pages means one summary page and
            // one detail page.
            String[] pages = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8).split("\f");
            assertEquals(2, pages.length);
            // Only the last 24 h: one instant's reading is 100 % in range (was NaN %).
            assertTrue(pages[0], pages[0].startsWith("Почасовой анализ глюкозы\n"));
            // With a single reading at 6.1, the maximum is 6.1 and 100 % of readings are in range.
            assertTrue(pages[0], pages[0].contains("Максимум: 6.1 ммоль/л\nВ норме: 100.0%\nНиже нормы: 0.0%\n"));
            assertTrue(pages[0], pages[0].contains("Часов с данными: 1\n") && pages[0].contains("Обозначения статусов:"));
            assertTrue(pages[1], pages[1].startsWith("Детальный почасовой анализ\n"));
            // Detail row for the one hour: a min-max range, two 6.1 values, the signed change
            // +0.0, a flat arrow and a status label, each on its own line.
            assertTrue(pages[1], pages[1].contains("6.1-6.1\n6.1\n6.1\n+0.0\n→\nОтл.\n"));
        }
    }

    @Test
    public void exportIconRefusesWithoutKeyOrHistory() {
        // Prefs start empty in each test, so the first click hits the missing-key check and the
        // second hits the empty-history check.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            controller.get().findViewById(R.id.exportIcon).performClick();
            assertEquals("Введите API ключ в настройках", ShadowToast.getTextOfLatestToast());
            TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
            controller.get().findViewById(R.id.exportIcon).performClick();
            assertEquals("Нет данных для экспорта", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Builds a timestamp on one fixed local date; seconds and milliseconds are zeroed so expected
     * timestamps compare exactly.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** One hour of readings, a minute apart, starting at the given hour. */
    private static void hour(List<GlucoseHistoryManager.HistoryEntry> into, int hour, float... values) {
        // Reading i goes at minute i of the hour, so up to 60 values stay inside the same clock
        // hour.
        for (int i = 0; i < values.length; i++) {
            into.add(new GlucoseHistoryManager.HistoryEntry(at(hour, i), values[i], 0f, "Flat"));
        }
    }

    private static List<GlucoseReportGenerator.HourlyData> group(List<GlucoseHistoryManager.HistoryEntry> entries) {
        return new GlucoseReportGenerator(RuntimeEnvironment.getApplication()).groupByHour(entries);
    }

    @Test
    public void groupByHourSplitsByDateAndClockHourInTimeOrder() {
        List<GlucoseHistoryManager.HistoryEntry> entries = new ArrayList<>();
        entries.add(new GlucoseHistoryManager.HistoryEntry(at(9, 50), 7.0f, 0f, "Flat"));
        entries.add(new GlucoseHistoryManager.HistoryEntry(at(8, 10), 5.0f, 0f, "Flat"));
        entries.add(new GlucoseHistoryManager.HistoryEntry(at(9, 5), 6.0f, 0f, "Flat"));
        entries.add(new GlucoseHistoryManager.HistoryEntry(at(9, 30), 6.4f, 0f, "Flat"));
        // Same clock hour one day earlier, so it must form its own group rather than join hour 9.
        entries.add(new GlucoseHistoryManager.HistoryEntry(at(9, 40) - 24 * 3_600_000L, 4.0f, 0f, "Flat")); // the day before
        List<GlucoseReportGenerator.HourlyData> hours = group(entries);
        // Three groups sorted by time: the day-before 9:40 entry, 8:10, then 9:05/9:30/9:50, so
        // both groups labelled 9 stay apart.
        assertEquals(3, hours.size());
        assertEquals(1, hours.get(0).getEntriesCount());
        assertEquals(9, hours.get(0).getHour());
        assertEquals(8, hours.get(1).getHour());
        GlucoseReportGenerator.HourlyData nine = hours.get(2);
        assertEquals(9, nine.getHour());
        assertEquals(3, nine.getEntriesCount());
        // The 9 o'clock group starts at its earliest entry, 9:05; start 6.0 and end 7.0 give
        // change 1.0 even though entries were added out of order.
        assertEquals(at(9, 5), nine.getTimestamp());
        assertEquals(6.0f, nine.getStartValue(), 0f);
        assertEquals(7.0f, nine.getEndValue(), 0f);
        assertEquals(1.0f, nine.getChange(), 1e-6f);
        assertEquals(6.0f, nine.getMinValue(), 0f);
        assertEquals(7.0f, nine.getMaxValue(), 0f);
        // Empty input gives an empty list rather than an error.
        assertTrue(group(new ArrayList<>()).isEmpty());
    }

    @Test
    public void trendFollowsSpreadThenDirection() {
        List<GlucoseHistoryManager.HistoryEntry> entries = new ArrayList<>();
        // Expected order shows the rules: spread above 2.0 means VOLATILE before direction is
        // looked at; a spread of exactly 2.0 still counts by direction; a change of exactly 0.5 is
        // STABLE; a single reading is STABLE.
        hour(entries, 0, 6.0f);              // one reading
        hour(entries, 1, 5.0f, 7.5f);        // spread 2.5
        hour(entries, 2, 5.0f, 7.0f);        // spread exactly 2.0, up 2.0
        hour(entries, 3, 5.8f, 5.0f);        // down 0.8
        hour(entries, 4, 5.0f, 5.5f);        // up exactly 0.5
        // Spread 1.7 is under the volatile limit and the net change is only +0.2, so STABLE
        // despite the dip.
        hour(entries, 5, 6.0f, 4.5f, 6.2f);  // wide but back where it started
        GlucoseReportGenerator.TrendType[] expected = {
                GlucoseReportGenerator.TrendType.STABLE, GlucoseReportGenerator.TrendType.VOLATILE,
                GlucoseReportGenerator.TrendType.RISING, GlucoseReportGenerator.TrendType.FALLING,
                GlucoseReportGenerator.TrendType.STABLE, GlucoseReportGenerator.TrendType.STABLE};
        List<GlucoseReportGenerator.HourlyData> hours = group(entries);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("hour " + i, expected[i], hours.get(i).getTrend());
        }
    }

    @Test
    public void statusWeighsReadingsOutside4To10() {
        List<GlucoseHistoryManager.HistoryEntry> entries = new ArrayList<>();
        // One low and one high among ten readings gives CRITICAL, so readings on both sides
        // outweigh a small share.
        hour(entries, 0, 3.5f, 6f, 6f, 6f, 6f, 6f, 6f, 6f, 6f, 10.5f);      // both sides
        // 4 of 10 low (40 %) is CRITICAL while 3 of 10 (30 %) is only WARNING, so the critical
        // share lies above 30 % and at most 40 %.
        hour(entries, 1, 3.5f, 3.5f, 3.5f, 3.5f, 4.5f, 4.5f, 4.5f, 4.5f, 4.5f, 4.5f); // 4 of 10 low
        hour(entries, 2, 3.5f, 3.5f, 3.5f, 4.5f, 4.5f, 4.5f, 4.5f, 4.5f, 4.5f, 4.5f); // 3 of 10 low
        hour(entries, 3, 9.5f, 9.5f, 10.5f, 9.5f);                             // 1 of 4 high
        // Readings of exactly 4.0 count as in range; in-range hours split on spread, with 1.4
        // EXCELLENT and 1.5 GOOD.
        hour(entries, 4, 4.0f, 5.0f, 5.4f);                                    // in range, spread 1.4
        hour(entries, 5, 4.0f, 5.5f);                                          // in range, spread 1.5
        // A single high reading is 100 % out of range, hence CRITICAL.
        hour(entries, 6, 10.5f);                                               // one high reading
        GlucoseReportGenerator.HourStatus[] expected = {
                GlucoseReportGenerator.HourStatus.CRITICAL, GlucoseReportGenerator.HourStatus.CRITICAL,
                GlucoseReportGenerator.HourStatus.WARNING, GlucoseReportGenerator.HourStatus.WARNING,
                GlucoseReportGenerator.HourStatus.EXCELLENT, GlucoseReportGenerator.HourStatus.GOOD,
                GlucoseReportGenerator.HourStatus.CRITICAL};
        List<GlucoseReportGenerator.HourlyData> hours = group(entries);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("hour " + i, expected[i], hours.get(i).getStatus());
        }
    }
}
