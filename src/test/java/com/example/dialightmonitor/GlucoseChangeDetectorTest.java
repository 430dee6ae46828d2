/*
 * Checks that GlucoseChangeDetector reports a rapid rise or fall only when all of these hold:
 * settings have been saved, the stored history shows a large enough change over at least twenty
 * minutes, the reading's direction is a double arrow, and the matching switch is on. Each case
 * rebuilds a two-entry history that ends at the shared timestamp, then passes a reading with that
 * timestamp to checkRapidChange.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.dialightmonitor.GlucoseHistoryManager.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlucoseChangeDetectorTest {
    private static final long MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final GlucoseChangeDetector detector = new GlucoseChangeDetector(app);
    /**
     * One timestamp per test instance, so history entries and checked readings line up exactly and
     * the durations come out as whole minutes.
     */
    private final long now = System.currentTimeMillis();

    private void history(long minutesBefore, float from, float to) {
        GlucoseHistoryManager history = new GlucoseHistoryManager(app);
        // Clearing first makes each call replace the history with exactly these two entries.
        history.clear();
        history.saveEntry(new HistoryEntry(now - minutesBefore * MINUTE, from, 0f, "Flat"));
        history.saveEntry(new HistoryEntry(now, to, 0f, "Flat"));
    }

    private RapidChangeEvent check(String direction) {
        return detector.checkRapidChange(new GlucoseData(150, 0.0, direction, now, null, null));
    }

    @Test
    public void rapidRiseAndFallEachNeedTheChangeTheDoubleArrowAndTheirSwitch() {
        history(30, 5.0f, 8.5f);
        // Before any saveSettings call nothing is reported, even for a 3.5 change.
        assertNull(check("DoubleUp"));
        detector.saveSettings(true, true, true, 30, 3.0f);
        RapidChangeEvent rise = check("DoubleUp");
        assertTrue(rise.isRapidRise());
        // 3.5 is 8.5 − 5.0 from the two history entries, not from the checked reading's own value.
        assertEquals(3.5f, rise.getAbsoluteChange(), 0.001f);
        assertEquals(30, rise.getDurationMinutes());
        assertNull(check("SingleUp"));
        assertNull(check("DoubleDown"));
        // A threshold of 4.0 exceeds the 3.5 change, so nothing is reported; below, the second
        // flag false suppresses the rise even at 3.0.
        detector.saveSettings(true, true, true, 30, 4.0f);
        assertNull(check("DoubleUp"));
        detector.saveSettings(true, false, true, 30, 3.0f);
        assertNull(check("DoubleUp"));

        history(30, 9.0f, 5.5f);
        RapidChangeEvent fall = check("DoubleDown");
        assertFalse(fall.isRapidRise());
        assertEquals(3.5f, fall.getAbsoluteChange(), 0.001f);
        assertEquals(9.0f, fall.getStartValue(), 0f);
        assertNull(check("SingleDown"));
        detector.saveSettings(true, true, true, 30, 4.0f);
        assertNull(check("DoubleDown"));
        // With the third flag false the fall is suppressed.
        detector.saveSettings(true, true, false, 30, 3.0f);
        assertNull(check("DoubleDown"));
    }

    @Test
    public void underTwentyMinutesThereIsNoEvent() {
        detector.saveSettings(true, true, true, 30, 3.0f);
        // 19 minutes gives nothing despite a 4.0 change; 20 minutes is accepted and reported as
        // the duration.
        history(19, 5.0f, 9.0f);
        assertNull(check("DoubleUp"));
        history(20, 5.0f, 9.0f);
        assertEquals(20, check("DoubleUp").getDurationMinutes());
    }
}
