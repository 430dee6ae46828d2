/*
 * Exercises GlucoseHistoryManager's storage. Saving rounds glucose and delta to one decimal, and a
 * save prunes entries older than the data_retention_days preference. getEntriesByDate returns one
 * calendar day sorted by time.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;

import com.example.dialightmonitor.GlucoseHistoryManager.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlucoseHistoryManagerTest {
    private static final long HOUR = 60 * 60_000L;
    private final GlucoseHistoryManager history = new GlucoseHistoryManager(RuntimeEnvironment.getApplication());

    @Test
    public void saveRoundsToOneDecimalAndDropsEntriesPastRetention() {
        long now = System.currentTimeMillis();
        history.saveEntry(new HistoryEntry(now - 30 * HOUR, 5.0f, 0f, "Flat"));
        // 6.84 is stored as 6.8 and the delta 0.26 as 0.3, checked below through HistoryEntry
        // equality.
        history.saveEntry(new HistoryEntry(now - 2 * HOUR, 6.84f, 0.26f, "SingleUp"));
        // With the retention preference unset, the 30-hour-old entry is still kept.
        assertEquals(2, history.getAllEntries().size());

        TestServer.prefs().edit().putInt("data_retention_days", 1).apply();
        // Pruning is seen after the next save: a one-day limit drops the 30-hour entry, leaving
        // the 2-hour one first and the new one second.
        history.saveEntry(new HistoryEntry(now, 7.0f, 0f, "Flat"));
        List<HistoryEntry> entries = history.getAllEntries();
        assertEquals(2, entries.size());
        assertEquals(new HistoryEntry(now - 2 * HOUR, 6.8f, 0.3f, "SingleUp"), entries.get(0));
    }

    @Test
    public void entriesByDateKeepOnlyThatDayOldestFirst() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -2);
        day.set(Calendar.HOUR_OF_DAY, 12);
        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        // Offsets from that midnight: 20 h and 1 h fall inside the day, −1 h lands at 23:00 the
        // day before and 25 h at 01:00 the day after. The glucose value is just the offset in
        // hours, and saving out of order tests the sorting.
        for (long offset : new long[] {20 * HOUR, HOUR, -HOUR, 25 * HOUR}) {
            history.saveEntry(new HistoryEntry(start + offset, offset / (float) HOUR, 0f, "Flat"));
        }

        List<HistoryEntry> entries = history.getEntriesByDate(day);
        assertEquals(2, entries.size());
        assertEquals(start + HOUR, entries.get(0).getTimestamp());
        assertEquals(start + 20 * HOUR, entries.get(1).getTimestamp());
    }
}
